package com.velrovan.emibridge.adapter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * EmiBridge 适配器标记注解
 * <p>
 * 用于标记一个类为 EmiBridge 适配器，并指定 modId 和可选优先级。
 *
 * <p>使用示例：
 * <pre>
 * {@code @EmiBridgeAdapter(modId = "mekanism", priority = 100)}
 * public class MekanismRecipeAdapter implements IRecipeAdapter&lt;Object&gt; {
 *     // ...
 * }
 * </pre>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EmiBridgeAdapter {

    /**
     * 适配器对应的 mod ID
     */
    String modId();

    /**
     * 适配器优先级
     * <p>数值越大优先级越高，默认 0</p>
     */
    int priority() default 0;
}
