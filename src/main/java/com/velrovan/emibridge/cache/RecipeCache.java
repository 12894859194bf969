/*
 * Saves a list of RecipeIR records to one gzip-compressed file in a given directory, reads them
 * back, and keeps the latest list in memory. load and getCached read the file at most once per
 * instance and then return the held list, while save replaces the held list with a copy and
 * rewrites the file. The file holds a format version, a recipe count, then each recipe as a fixed
 * sequence of primitives and modified UTF-8 strings, so every read helper must consume fields in
 * exactly the order its write helper emits them. Failures while loading or saving are logged and
 * swallowed, and a failed load yields an empty list.
 */
package com.velrovan.emibridge.cache;

import com.velrovan.emibridge.ir.ConditionEntry;
import com.velrovan.emibridge.ir.ConditionType;
import com.velrovan.emibridge.ir.EmiIngredientWrapper;
import com.velrovan.emibridge.ir.FluidSlot;
import com.velrovan.emibridge.ir.FluidStackWrapper;
import com.velrovan.emibridge.ir.IngredientSlot;
import com.velrovan.emibridge.ir.RecipeIR;
import com.velrovan.emibridge.ir.WidgetDescriptor;
import com.velrovan.emibridge.ir.WidgetType;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeCache {
    private static final Logger LOGGER = LoggerFactory.getLogger("EmiBridge/Cache");
    private static final String CACHE_FILE = "recipes.cache";
    /** 2: the display name and its translation key with args were added. */
    private static final int CACHE_VERSION = 2;

    private final Path cacheDir;
    /**
     * Null until the first load or save.
     */
    private List<RecipeIR> cached;
    /**
     * Kept apart from cached so that "read and found empty" is not mistaken for "not read yet".
     */
    private boolean loaded = false;

    public RecipeCache(Path cacheDir) {
        this.cacheDir = cacheDir;
    }

    public List<RecipeIR> load() {
        // The held list is returned even when the earlier read failed and gave an empty list, so a
        // failed read is not retried on the same instance.
        if (loaded) return cached;
        cached = doLoad();
        loaded = true;
        return cached;
    }

    public void save(List<RecipeIR> recipes) {
        // List.copyOf keeps the held list independent of later changes to the caller's list. It
        // throws NullPointerException for a null list or null element before anything is written.
        // The memory state is set before writing, so getCached returns the new list even if the
        // file write fails.
        cached = List.copyOf(recipes);
        loaded = true;
        doSave(recipes);
    }

    public boolean isValid() {
        // Checks only that the file exists, so a file that doLoad rejects for a wrong version or
        // bad data still counts as valid.
        return Files.exists(cacheDir.resolve(CACHE_FILE));
    }

    public List<RecipeIR> getCached() {
        if (!loaded) {
            return load();
        }
        return cached;
    }

    private List<RecipeIR> doLoad() {
        Path file = cacheDir.resolve(CACHE_FILE);
        if (!Files.exists(file)) {
            LOGGER.info("No cache found at {}", file);
            return List.of();
        }
        try (ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(new FileInputStream(file.toFile())))) {
            int version = ois.readInt();
            // A file in any other format is ignored and left on disk until the next save
            // overwrites it.
            if (version != CACHE_VERSION) {
                LOGGER.warn("Unsupported cache version: {}", version);
                return List.of();
            }

            int count = ois.readInt();
            // The count sizes the list up front, and a negative count from damaged data throws
            // IllegalArgumentException, which the catch below handles.
            List<RecipeIR> records = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                records.add(readRecipeIR(ois));
            }
            LOGGER.info("Loaded {} recipes from cache", count);
            return records;
        } catch (Exception e) {
            LOGGER.warn("Failed to load cache: {}", e.getMessage());
            return List.of();
        }
    }

    private void doSave(List<RecipeIR> recipes) {
        try {
            Files.createDirectories(cacheDir);
            Path file = cacheDir.resolve(CACHE_FILE);
            // FileOutputStream truncates the existing file, so a failure partway through may leave
            // an incomplete file behind.
            try (ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file.toFile())))) {
                oos.writeInt(CACHE_VERSION);
                oos.writeInt(recipes.size());
                for (RecipeIR ir : recipes) {
                    writeRecipeIR(oos, ir);
                }
            }
            LOGGER.info("Saved {} recipes to cache", recipes.size());
        } catch (Exception e) {
            LOGGER.warn("Failed to save cache: {}", e.getMessage());
        }
    }

    /**
     * Field order here is the file layout that readRecipeIR mirrors. Adding or reordering a field
     * means changing both methods and raising CACHE_VERSION.
     */
    private void writeRecipeIR(ObjectOutputStream oos, RecipeIR ir) throws IOException {
        writeString(oos, ir.getId());
        writeString(oos, ir.getSourceMod());
        writeString(oos, ir.getCategoryKey());
        oos.writeBoolean(ir.isInfoRecipe());
        oos.writeLong(ir.getEnergyCost());
        oos.writeInt(ir.getDuration());

        writeSlots(oos, ir.getInputs());
        writeSlots(oos, ir.getOutputs());
        writeSlots(oos, ir.getCatalysts());
        writeFluidSlots(oos, ir.getFluidInputs());
        writeFluidSlots(oos, ir.getFluidOutputs());
        writeConditions(oos, ir.getConditions());
        writeWidgets(oos, ir.getWidgets());

        // Through writeString a null display name is stored as an empty string and reads back as
        // "" rather than null.
        writeString(oos, ir.getDisplayName());
        // A flag first, so that a recipe without a translation key reads back without one.
        oos.writeBoolean(ir.getDisplayNameTranslationKey() != null);
        if (ir.getDisplayNameTranslationKey() != null) {
            writeString(oos, ir.getDisplayNameTranslationKey());
            // Arguments are written only when a key exists, as a count followed by that many
            // strings.
            oos.writeInt(ir.getDisplayNameArgs().size());
            for (String arg : ir.getDisplayNameArgs()) writeString(oos, arg);
        }
    }

    private RecipeIR readRecipeIR(ObjectInputStream ois) throws IOException {
        RecipeIR.Builder builder = RecipeIR.builder();
        builder.id(readString(ois))
               .sourceMod(readString(ois))
               .categoryKey(readString(ois))
               .isInfoRecipe(ois.readBoolean())
               .energyCost(ois.readLong())
               .duration(ois.readInt());

        // The three slot lists come back in the order they were written: inputs, outputs, then
        // catalysts.
        readSlots(ois).forEach(builder::addInput);
        readSlots(ois).forEach(builder::addOutput);
        readSlots(ois).forEach(builder::addCatalyst);
        readFluidSlots(ois).forEach(builder::addFluidInput);
        readFluidSlots(ois).forEach(builder::addFluidOutput);
        readConditions(ois).forEach(builder::addCondition);
        readWidgets(ois).forEach(builder::addWidget);

        builder.displayName(readString(ois));
        if (ois.readBoolean()) {
            String key = readString(ois);
            int argCount = ois.readInt();
            List<String> args = new ArrayList<>(argCount);
            for (int i = 0; i < argCount; i++) args.add(readString(ois));
            // Called only when the flag was true, so a recipe saved without a key is built without
            // one.
            builder.displayNameTranslationKey(key, args);
        }

        return builder.build();
    }

    /**
     * Each slot is stored as chance, catalyst flag and ingredient count, then namespace, path,
     * amount and chance for every ingredient.
     */
    private void writeSlots(ObjectOutputStream oos, List<IngredientSlot> slots) throws IOException {
        oos.writeInt(slots.size());
        for (IngredientSlot slot : slots) {
            oos.writeFloat(slot.getChance());
            oos.writeBoolean(slot.isCatalyst());
            oos.writeInt(slot.getIngredients().size());
            for (EmiIngredientWrapper ing : slot.getIngredients()) {
                writeString(oos, ing.getNamespace());
                writeString(oos, ing.getPath());
                oos.writeLong(ing.getAmount());
                oos.writeFloat(ing.getChance());
            }
        }
    }

    private List<IngredientSlot> readSlots(ObjectInputStream ois) throws IOException {
        int size = ois.readInt();
        List<IngredientSlot> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            float chance = ois.readFloat();
            boolean isCatalyst = ois.readBoolean();
            int ingCount = ois.readInt();
            List<EmiIngredientWrapper> ings = new ArrayList<>(ingCount);
            for (int j = 0; j < ingCount; j++) {
                String ns = readString(ois);
                String path = readString(ois);
                long amount = ois.readLong();
                float ingredientChance = ois.readFloat();
                ings.add(new EmiIngredientWrapper(ns, path, amount, ingredientChance));
            }
            // The constructor takes the ingredients first, unlike the file order, so the read
            // values are held in locals before building.
            list.add(new IngredientSlot(ings, chance, isCatalyst));
        }
        return list;
    }

    private void writeFluidSlots(ObjectOutputStream oos, List<FluidSlot> slots) throws IOException {
        oos.writeInt(slots.size());
        for (FluidSlot slot : slots) {
            oos.writeFloat(slot.getChance());
            writeString(oos, slot.getFluid().getNamespace());
            writeString(oos, slot.getFluid().getPath());
            oos.writeLong(slot.getFluid().getAmount());
        }
    }

    private List<FluidSlot> readFluidSlots(ObjectInputStream ois) throws IOException {
        int size = ois.readInt();
        List<FluidSlot> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            float chance = ois.readFloat();
            // Java evaluates arguments left to right, so namespace, path and amount are read in
            // the order writeFluidSlots wrote them.
            FluidStackWrapper wrapper = new FluidStackWrapper(
                readString(ois), readString(ois), ois.readLong()
            );
            list.add(new FluidSlot(wrapper, chance));
        }
        return list;
    }

    private void writeConditions(ObjectOutputStream oos, List<ConditionEntry> conditions) throws IOException {
        oos.writeInt(conditions.size());
        for (ConditionEntry cond : conditions) {
            // The enum constant's name is stored, so renaming a constant makes older files fail to
            // load.
            writeString(oos, cond.getType().name());
            writeString(oos, cond.getValue());
        }
    }

    private List<ConditionEntry> readConditions(ObjectInputStream ois) throws IOException {
        int size = ois.readInt();
        List<ConditionEntry> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Type is read before value by left-to-right evaluation. A name with no matching
            // constant makes valueOf throw, which fails the whole load.
            list.add(new ConditionEntry(ConditionType.valueOf(readString(ois)), readString(ois)));
        }
        return list;
    }

    private void writeWidgets(ObjectOutputStream oos, List<WidgetDescriptor> widgets) throws IOException {
        oos.writeInt(widgets.size());
        for (WidgetDescriptor w : widgets) {
            writeString(oos, w.getType().name());
            oos.writeInt(w.getX());
            oos.writeInt(w.getY());
            oos.writeInt(w.getWidth());
            oos.writeInt(w.getHeight());
            // Properties are tagged by type: 0 = string, 1 = whole number, 3 = fraction, 2 = other (as string)
            oos.writeInt(w.getProperties().size());
            for (Map.Entry<String, Object> entry : w.getProperties().entrySet()) {
                writeString(oos, entry.getKey());
                if (entry.getValue() instanceof String s) {
                    oos.writeByte(0);
                    writeString(oos, s);
                } else if (entry.getValue() instanceof Double || entry.getValue() instanceof Float) {
                    oos.writeByte(3);
                    oos.writeDouble(((Number) entry.getValue()).doubleValue());
                } else if (entry.getValue() instanceof Number n) {
                    oos.writeByte(1);
                    oos.writeLong(n.longValue());
                } else {
                    // Any other value is stored as its toString text and reads back as a String,
                    // not its original type.
                    oos.writeByte(2);
                    writeString(oos, entry.getValue().toString());
                }
            }
        }
    }

    private List<WidgetDescriptor> readWidgets(ObjectInputStream ois) throws IOException {
        int size = ois.readInt();
        List<WidgetDescriptor> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            WidgetType type = WidgetType.valueOf(readString(ois));
            int x = ois.readInt();
            int y = ois.readInt();
            int w = ois.readInt();
            int h = ois.readInt();
            int propCount = ois.readInt();
            // LinkedHashMap keeps the properties in their written order.
            LinkedHashMap<String, Object> props = new LinkedHashMap<>();
            for (int j = 0; j < propCount; j++) {
                String key = readString(ois);
                byte typeId = ois.readByte();
                switch (typeId) {
                    case 0: props.put(key, readString(ois)); break;
                    case 1: props.put(key, ois.readLong()); break;
                    case 3: props.put(key, ois.readDouble()); break;
                    // Tag 2 and any unknown tag are read as a string.
                    default: props.put(key, readString(ois)); break;
                }
            }
            list.add(new WidgetDescriptor(type, x, y, w, h, props));
        }
        return list;
    }

    private void writeString(ObjectOutputStream oos, String s) throws IOException {
        // Null is written as an empty string, so readString never returns null. writeUTF throws
        // UTFDataFormatException when the encoded string exceeds 65535 bytes, and doSave then logs
        // the failure.
        oos.writeUTF(s != null ? s : "");
    }

    private String readString(ObjectInputStream ois) throws IOException {
        return ois.readUTF();
    }
}
