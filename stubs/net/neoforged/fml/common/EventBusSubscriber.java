// Stand-in for FML's @EventBusSubscriber: the loader registers the class's static listeners on a bus.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {

    String modid();

    Bus bus() default Bus.GAME;

    enum Bus { GAME, MOD }
}
