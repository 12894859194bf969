// Stand-in for JEI's ingredient type.
package mezz.jei.api.ingredients;

@FunctionalInterface
public interface IIngredientType<T> {

    Class<? extends T> getIngredientClass();
}
