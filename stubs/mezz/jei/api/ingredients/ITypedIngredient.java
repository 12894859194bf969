// Stand-in for JEI's typed ingredient: an ingredient with its type.
package mezz.jei.api.ingredients;

public interface ITypedIngredient<T> {

    IIngredientType<T> getType();

    T getIngredient();
}
