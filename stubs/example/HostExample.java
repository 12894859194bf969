// The example start. The game cannot run here, so this stand-in does the host's part, in the order
// the game does it: it reads the game content from a JSON file, loads the mods, lets EMI and JEI
// call the mod's plugins, ticks the client, prints the recipes EMI accepted from the mod with their
// widgets, then runs the /emibridge lines typed on standard input.
package example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.velrovan.emibridge.Emibridge;
import com.velrovan.emibridge.adapter.AdapterManager;
import com.velrovan.emibridge.compat.EmibridgeEMIPlugin;
import com.velrovan.emibridge.compat.EmibridgeJEIPlugin;
import com.velrovan.emibridge.config.EmiBridgeConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.widget.WidgetHolder;
import dev.emi.emi.registry.EmiRegistryImpl;
import dev.emi.emi.screen.RecordingWidgetHolder;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.common.Internal;
import mezz.jei.library.ingredients.TypedIngredient;
import mezz.jei.library.runtime.JeiRuntime;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class HostExample {

    private static final IIngredientType<Fluid> FLUID = () -> Fluid.class;

    public final JeiRuntime jei = new JeiRuntime();
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private ModContainer container;

    /** Reads which items and fluids exist, the recipes EMI shows natively, and JEI's categories. */
    public void loadContent(Path file) throws IOException {
        JsonObject content = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        content.getAsJsonArray("items").forEach(id -> BuiltInRegistries.ITEM.register(id(id), new Item()));
        content.getAsJsonArray("fluids").forEach(id -> BuiltInRegistries.FLUID.register(id(id), new Fluid()));
        for (JsonElement element : content.getAsJsonArray("emiRecipes")) {
            JsonObject recipe = element.getAsJsonObject();
            EmiRecipeCategory category = new EmiRecipeCategory(id(recipe.get("category")), null);
            EmiRegistryImpl.INSTANCE.addNativeRecipe(new BasicEmiRecipe(category, id(recipe.get("id")), 0, 0) {
                @Override
                public void addWidgets(WidgetHolder widgets) {}
            });
        }
        for (JsonElement element : content.getAsJsonArray("jeiCategories")) {
            JsonObject json = element.getAsJsonObject();
            RecipeType<JsonObject> type = new RecipeType<>(id(json.get("id")), JsonObject.class);
            IRecipeCategory<JsonObject> category = () -> type;
            jei.addCategory(category, json.has("hidden") && json.get("hidden").getAsBoolean());
            for (JsonElement recipe : json.getAsJsonArray("recipes")) {
                Map<RecipeIngredientRole, List<ITypedIngredient<?>>> byRole = ingredients(recipe.getAsJsonObject());
                jei.addRecipe(category, recipe.getAsJsonObject(), byRole::get, false);
            }
        }
    }

    private static Map<RecipeIngredientRole, List<ITypedIngredient<?>>> ingredients(JsonObject recipe) {
        Map<RecipeIngredientRole, List<ITypedIngredient<?>>> byRole = new EnumMap<>(RecipeIngredientRole.class);
        for (RecipeIngredientRole role : RecipeIngredientRole.values()) {
            List<ITypedIngredient<?>> list = new ArrayList<>();
            String key = role.name().toLowerCase();
            if (recipe.has(key)) {
                for (JsonElement element : recipe.getAsJsonArray(key)) {
                    JsonObject ingredient = element.getAsJsonObject();
                    if (ingredient.has("fluid")) {
                        list.add(new TypedIngredient<>(FLUID, BuiltInRegistries.FLUID.get(id(ingredient.get("fluid")))));
                    } else {
                        int count = ingredient.has("count") ? ingredient.get("count").getAsInt() : 1;
                        Item item = BuiltInRegistries.ITEM.get(id(ingredient.get("item")));
                        list.add(new TypedIngredient<>(VanillaTypes.ITEM_STACK, new ItemStack(item, count)));
                    }
                }
            }
            byRole.put(role, list);
        }
        return byRole;
    }

    private static ResourceLocation id(JsonElement text) {
        return ResourceLocation.tryParse(text.getAsString());
    }

    /** Loads the mods as FML does: construction, config, common setup, then command registration. */
    public void startMods() {
        ModList.get().addMod("jei", "19.21.0");
        ModList.get().addMod("emi", "1.1.22");
        ModList.get().addMod(Emibridge.MODID, "1.0.0");
        IEventBus modBus = BusBuilder.builder().build();
        container = new ModContainer(Emibridge.MODID, modBus);
        new Emibridge(modBus, container);
        // @EventBusSubscriber(bus = MOD)
        modBus.register(EmiBridgeConfig.class);
        container.loadConfigs();
        modBus.post(new FMLCommonSetupEvent());
        // examplemod's own setup hands its adapter to EmiBridge's public API.
        AdapterManager.getInstance().registerAdapter(new ExampleAdapter());
        // In the game RegisterCommandsEvent is posted when a server loads, not while mods load;
        // here it is posted once, into the dispatcher that command() uses.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    /** EMI loads its plugins. */
    public void startEmi() {
        // EMI finds plugins marked @EmiEntrypoint and calls register on each itself; here only
        // EmiBridge's plugin is built and registered by hand.
        new EmibridgeEMIPlugin().register(EmiRegistryImpl.INSTANCE);
    }

    /** JEI makes its runtime ready and, unless told not to, calls its plugins. */
    public void startJei(boolean callPlugins) {
        Internal.setRuntime(jei);
        // JEI builds every @JeiPlugin class and calls onRuntimeAvailable on each once its runtime
        // is ready; here only EmiBridge's plugin is called, and with callPlugins false none is,
        // though Internal still holds the runtime.
        if (callPlugins) new EmibridgeJEIPlugin().onRuntimeAvailable(jei);
    }

    public void tick(int ticks) {
        // The game posts one ClientTickEvent.Post per client tick, twenty a second; here the given
        // number of events is posted back to back with no time between them.
        for (int i = 0; i < ticks; i++) NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** EMI runs the plugins' deferred recipe consumers. */
    public void finishEmi() {
        EmiRegistryImpl.INSTANCE.runDeferredRecipes();
    }

    /** Runs a typed line for a source of this permission level and gives the chat lines it got. */
    public List<String> command(String line, int permissionLevel) {
        container.reloadConfigsIfChanged();
        List<String> chat = new ArrayList<>();
        CommandSourceStack source = new CommandSourceStack(permissionLevel, new MinecraftServer(Path.of(".")),
                message -> chat.add(message.getString().replaceAll("§.", "")));
        try {
            dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            chat.add(e.getMessage());
        }
        return chat;
    }

    /** A recipe as EMI would show it: id, category, stacks and each widget. */
    public static List<String> describe(EmiRecipe recipe) {
        List<String> lines = new ArrayList<>();
        lines.add("recipe " + recipe.getId() + " in " + recipe.getCategory().getId()
                + " (" + recipe.getCategory().getName().getString() + ")");
        lines.add("  inputs " + recipe.getInputs() + " catalysts " + recipe.getCatalysts() + " outputs " + recipe.getOutputs());
        RecordingWidgetHolder holder = new RecordingWidgetHolder();
        recipe.addWidgets(holder);
        holder.getWidgets().forEach(w -> lines.add("  " + w));
        return lines;
    }

    public static void main(String[] args) throws IOException {
        Path file = Path.of(args.length > 0 ? args[0] : "stubs/example/content.json");
        int permissionLevel = args.length > 1 ? Integer.parseInt(args[1]) : 4;
        HostExample host = new HostExample();
        host.loadContent(file);
        host.startMods();
        host.startEmi();
        host.startJei(true);
        host.tick(3);
        host.finishEmi();
        for (EmiRecipe recipe : EmiRegistryImpl.INSTANCE.getPluginRecipes()) {
            describe(recipe).forEach(System.out::println);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            host.command(line.strip(), permissionLevel).forEach(System.out::println);
        }
    }
}
