// Example of a third-party mod's recipe adapter ("examplemod", not part of EmiBridge): it
// translates the examplemod:crushing recipes of the example content file.
package example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrovan.emibridge.adapter.IRecipeAdapter;
import com.velrovan.emibridge.ir.ConditionEntry;
import com.velrovan.emibridge.ir.ConditionType;
import com.velrovan.emibridge.ir.EmiIngredientWrapper;
import com.velrovan.emibridge.ir.IngredientSlot;
import com.velrovan.emibridge.ir.RecipeIR;

import java.util.List;

public class ExampleAdapter implements IRecipeAdapter<JsonObject> {

    @Override
    public String getModId() { return "examplemod"; }

    @Override
    public List<String> getCategoryIds() { return List.of("examplemod:crushing"); }

    @Override
    public Class<JsonObject> getRecipeClass() { return JsonObject.class; }

    @Override
    public RecipeIR translate(JsonObject recipe, String categoryId) {
        RecipeIR.Builder ir = RecipeIR.builder()
                .id(recipe.get("id").getAsString())
                .categoryKey(categoryId)
                .isInfoRecipe(recipe.has("info") && recipe.get("info").getAsBoolean());
        if (recipe.has("title")) ir.displayName(recipe.get("title").getAsString());
        if (recipe.has("energy")) ir.energyCost(recipe.get("energy").getAsLong());
        if (recipe.has("duration")) ir.duration(recipe.get("duration").getAsInt());
        if (recipe.has("dimension")) ir.addCondition(new ConditionEntry(ConditionType.DIMENSION, recipe.get("dimension").getAsString()));
        slots(recipe, "input", false).forEach(ir::addInput);
        slots(recipe, "output", false).forEach(ir::addOutput);
        slots(recipe, "catalyst", true).forEach(ir::addCatalyst);
        return ir.build();
    }

    private static List<IngredientSlot> slots(JsonObject recipe, String role, boolean catalyst) {
        if (!recipe.has(role)) return List.of();
        return recipe.getAsJsonArray(role).asList().stream().map(JsonElement::getAsJsonObject)
                .filter(i -> i.has("item"))
                .map(i -> {
                    String[] id = i.get("item").getAsString().split(":", 2);
                    long count = i.has("count") ? i.get("count").getAsLong() : 1;
                    float chance = i.has("chance") ? i.get("chance").getAsFloat() : 1.0f;
                    return new IngredientSlot(List.of(new EmiIngredientWrapper(id[0], id[1], count)), chance, catalyst);
                })
                .toList();
    }
}
