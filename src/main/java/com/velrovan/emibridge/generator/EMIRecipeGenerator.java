/*
 * Turns intermediate RecipeIR records into EMI recipes. generate first applies optional cross-mod
 * deduplication, then builds either an info recipe or a standard recipe. A standard recipe is an
 * anonymous BasicEmiRecipe: its input, catalyst and output lists are filled once when it is
 * created, while its widgets are rebuilt from the same IR in renderRecipe whenever EMI asks for
 * them. The static category and widget-renderer maps are shared by every generator and are read at
 * lookup time, so entries registered later still apply to later lookups. calculateHeight reserves
 * vertical space that must match the offsets renderRecipe uses.
 */
package com.velrovan.emibridge.generator;

import com.velrovan.emibridge.adapter.AdapterManager;
import com.velrovan.emibridge.config.DedupConfig;
import com.velrovan.emibridge.generator.widgets.EnergyBarWidget;
import com.velrovan.emibridge.generator.widgets.WidgetRenderer;
import com.velrovan.emibridge.ir.EmiIngredientWrapper;
import com.velrovan.emibridge.ir.FluidSlot;
import com.velrovan.emibridge.ir.FluidStackWrapper;
import com.velrovan.emibridge.ir.IngredientSlot;
import com.velrovan.emibridge.ir.RecipeIR;
import com.velrovan.emibridge.ir.WidgetDescriptor;
import com.velrovan.emibridge.ir.WidgetType;

import dev.emi.emi.api.neoforge.NeoForgeEmiStack;
import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.recipe.EmiInfoRecipe;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.SlotWidget;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EMI 配方生成引擎 — 将 RecipeIR 转换为 EMI EmiRecipe 对象。
 *
 * <p>核心职责：
 * <ol>
 *   <li>解析 RecipeIR 中的 EmiIngredientWrapper（ResourceLocation → EmiStack/EmiIngredient）</li>
 *   <li>根据 ingredient 类型（物品/流体/能量）拆分输入/输出/催化剂</li>
 *   <li>将已知分类映射到 EMI 分类，未知分类自动创建新 EmiRecipeCategory</li>
 *   <li>处理 Info Recipe（信息类配方）</li>
 *   <li>生成 EMI Drawable Widget（能量条、进度箭头、条件显示等）</li>
 *   <li>处理概率输出、条件显示等扩展能力</li>
 * </ol>
 *
 * <p>Widget 描述符系统 — 通过 IR 数据驱动 Widget 渲染，自定义类型委托给注册的渲染器。
 */
public class EMIRecipeGenerator {

    private static final Logger LOGGER = LoggerFactory.getLogger("EmiBridge/Generator");

    // ─── 已知分类映射表 ───
    private static final Map<String, EmiRecipeCategory> knownCategories = new HashMap<>();

    // ─── 自定义 Widget 渲染器注册表 ───
    private static final Map<WidgetType, WidgetRenderer> customWidgetRenderers = new HashMap<>();

    /**
     * Used only for category keys that cannot be parsed as a ResourceLocation.
     */
    private final EmiRecipeCategory fallbackCategory;
    /**
     * Per-generator cache, so each unknown key maps to one EmiRecipeCategory instance. Keys that
     * fail to parse are cached too, mapped to the fallback.
     */
    private final Map<String, EmiRecipeCategory> categoryCache = new HashMap<>();
    /**
     * Stays null until setDedupConfig is called, and while null, generate skips deduplication
     * entirely.
     */
    private DedupConfig dedupConfig;

    /** 注册已知分类映射 */
    public static void registerCategory(String categoryKey, EmiRecipeCategory category) {
        // A later registration under the same key replaces the earlier one. Because
        // resolveCategory checks this map before its own cache, a key registered after it was
        // first cached still wins for recipes generated afterwards.
        knownCategories.put(categoryKey, category);
        LOGGER.info("Registered known category: {} -> {}", categoryKey, category.getId());
    }

    /** 注册自定义 Widget 渲染器 */
    public static void registerWidgetRenderer(WidgetType type, WidgetRenderer renderer) {
        // The renderer is looked up each time a recipe's widgets are built, not during generate. A
        // renderer registered after generation still applies to later widget builds.
        customWidgetRenderers.put(type, renderer);
        LOGGER.info("Registered custom widget renderer for type: {}", type);
    }

    public EMIRecipeGenerator(EmiRecipeCategory fallbackCategory) {
        this.fallbackCategory = fallbackCategory;
    }

    public void setDedupConfig(DedupConfig config) {
        this.dedupConfig = config;
    }

    /**
     * 生成 EMI 配方。
     *
     * <p>根据 IR 的 isInfoRecipe 标志选择不同的生成模式：
     * <ul>
     *   <li>标准配方 → 输入/输出槽位网格 + 箭头/进度条</li>
     *   <li>信息配方 → 仅物品显示 + 提示文本（不包含箭头）</li>
     * </ul>
     * 被去重跳过时返回 null。
     */
    public EmiRecipe generate(RecipeIR ir) {
        // 跨模组去重检测
        if (dedupConfig != null && dedupConfig.enabled()) {
            // Deduplication state lives in the shared AdapterManager deduplicator, not in this
            // generator.
            var dedup = AdapterManager.getInstance().getDeduplicator();
            // Mods listed in forceRegisterMods short-circuit the check, so shouldSkipRecipe is
            // never called for their recipes.
            if (!dedupConfig.forceRegisterMods().contains(ir.getSourceMod())
                    && dedup.shouldSkipRecipe(ir)) {
                if (dedupConfig.verbose()) LOGGER.debug("[EmiBridge-Dedup] 跳过: {}", ir.getId());
                // Callers must expect null here and not register anything for this IR.
                return null;
            }
        }
        LOGGER.debug("Generating EMI recipe for {} (category: {}, info: {})",
                ir.getId(), ir.getCategoryKey(), ir.isInfoRecipe());

        // Info recipes never reach resolveCategory or calculateHeight.
        if (ir.isInfoRecipe()) {
            return generateInfoRecipe(ir);
        }
        return generateStandardRecipe(ir);
    }

    // ═══════════════════════════════════════════════════════════
    // 标准配方生成
    // ═══════════════════════════════════════════════════════════

    /**
     * 生成标准配方（Workstation / Processing）。
     */
    private EmiRecipe generateStandardRecipe(RecipeIR ir) {
        // The category is fixed at generation time, so later category registrations do not move
        // recipes that were already built.
        EmiRecipeCategory category = resolveCategory(ir);
        // An unparseable id gives null here and is passed on unchanged to the recipe.
        ResourceLocation id = ResourceLocation.tryParse(ir.getId());

        // The width is fixed. The fluid columns in renderRecipe are placed relative to it, at 104
        // and 74.
        int width = 134;
        int height = calculateHeight(ir);

        // 预先收集所有 EmiIngredient/EmiStack（用于匿名子类构造）
        List<EmiIngredient> emiInputs = new ArrayList<>();
        List<EmiIngredient> emiCatalysts = new ArrayList<>();
        List<EmiStack> emiOutputs = new ArrayList<>();

        // Each item slot becomes one input entry. If 1 alternative resolves, it is added as a
        // plain stack; if 2 or more resolve, they are merged with EmiIngredient.of. A slot whose
        // alternatives all fail to resolve is dropped.
        for (IngredientSlot slot : ir.getInputs()) {
            // 收集同 slot 内所有 OR 备选，转为候补列表
            List<EmiStack> slotStacks = new ArrayList<>();
            for (EmiIngredientWrapper w : slot.getIngredients()) {
                EmiStack stack = toEmiStack(w);
                if (stack != null) {
                    // A chance is set only below 1.0, so full-chance stacks keep EMI's default.
                    if (slot.getChance() < 1.0f) {
                        stack.setChance(slot.getChance());
                    }
                    slotStacks.add(stack);
                }
            }
            if (slotStacks.size() == 1) {
                emiInputs.add(slotStacks.getFirst());
            } else if (slotStacks.size() > 1) {
                emiInputs.add(EmiIngredient.of(slotStacks));
            }
        }
        // Unlike inputs, catalyst alternatives are flattened, and each becomes its own catalyst
        // entry.
        for (IngredientSlot slot : ir.getCatalysts()) {
            // Catalyst 中每个备选都单独加入
            for (EmiIngredientWrapper w : slot.getIngredients()) {
                EmiStack stack = toEmiStack(w);
                if (stack != null) {
                    emiCatalysts.add(stack);
                }
            }
        }
        // Output alternatives are flattened too, each carrying the slot's chance when it is below
        // 1.0.
        for (IngredientSlot slot : ir.getOutputs()) {
            // 多个备选输出 — 全部显示
            for (EmiIngredientWrapper w : slot.getIngredients()) {
                EmiStack stack = toEmiStack(w);
                if (stack != null) {
                    if (slot.getChance() < 1.0f) {
                        stack.setChance(slot.getChance());
                    }
                    emiOutputs.add(stack);
                }
            }
        }
        // 流体输入 — 混入 inputs 列表统一处理（每种流体独立方格）
        for (FluidSlot fs : ir.getFluidInputs()) {
            // Fluid inputs are appended after all item inputs.
            EmiIngredient ingredient = toFluidEmiStack(fs.getFluid());
            if (ingredient != null) {
                emiInputs.add(ingredient);
            }
        }
        // 流体输出 — 实际数量的流体方格 + 单位数量的流体方格
        for (FluidSlot fs : ir.getFluidOutputs()) {
            EmiIngredient ingredient = toFluidEmiStack(fs.getFluid());
            // The pattern match also excludes null, so unresolved fluids add nothing.
            if (ingredient instanceof EmiStack es) {
                emiOutputs.add(es);
                // 同时加入单位数量的流体（如果能获取到）
                EmiStack bucket = toFluidEmiStackSimple(fs.getFluid());
                if (bucket != null && !bucket.isEmpty()) {
                    emiOutputs.add(bucket);
                }
            }
        }

        // Immutable snapshots are taken before the anonymous subclass captures them in its
        // initializer.
        final List<EmiIngredient> finalInputs = List.copyOf(emiInputs);
        final List<EmiIngredient> finalCatalysts = List.copyOf(emiCatalysts);
        final List<EmiStack> finalOutputs = List.copyOf(emiOutputs);

        return new BasicEmiRecipe(category, id, width, height) {
            {
                // The initializer fills the lists inherited from BasicEmiRecipe. These lists are
                // what EMI uses for lookups, separate from the slots drawn in addWidgets.
                inputs.addAll(finalInputs);
                catalysts.addAll(finalCatalysts);
                outputs.addAll(finalOutputs);
            }

            @Override
            public void addWidgets(WidgetHolder widgets) {
                // Widgets are rebuilt from the IR, so the drawn slots can differ from the lists
                // above. For example, input alternatives appear as separate cells rather than one
                // merged ingredient.
                renderRecipe(widgets, ir, this, width, height);
            }
        };
    }

    /**
     * 渲染标准配方的 Widget：标题、输入/输出/催化剂槽位、箭头、能量条、条件区域、流体方格及 Widget 描述符。
     */
    private void renderRecipe(WidgetHolder widgets, RecipeIR ir,
                               EmiRecipe self, int width, int height) {
        // Origin of the input grid. inputY moves down when a title is drawn.
        int inputX = 10;
        int inputY = 10;

        // 渲染标题（如果有 display name）
        // 支持 displayNameKey + displayNameArgs 的本地化标题
        if (ir.getDisplayNameTranslationKey() != null) {
            String key = ir.getDisplayNameTranslationKey();
            List<String> args = ir.getDisplayNameArgs();
            Component text;
            if (args != null && !args.isEmpty()) {
                // Each argument is itself treated as a translation key before being passed to the
                // title.
                Component[] argComponents = args.stream()
                        .map(a -> Component.translatable(a))
                        .toArray(Component[]::new);
                text = Component.translatable(key, (Object[]) argComponents);
            } else {
                text = Component.translatable(key);
            }
            // Titles are drawn at (20, 2) in white with a shadow.
            widgets.addText(text, 20, 2, 0xFFFFFF, true);
            inputY += 6; // 标题占用空间
        } else if (ir.getDisplayName() != null && !ir.getDisplayName().isBlank()) {
            widgets.addText(
                    Component.literal(ir.getDisplayName()),
                    20, 2, 0xFFFFFF, true);
            inputY += 6;
        }

        // 渲染输入槽位网格
        int idx = 0;
        // The grid is capped at 18 cells, in 3 columns of 22 px each.
        int maxInputSlots = 18; // 3 列 x 6 行
        boolean inputTruncated = false;
        // Every alternative gets a cell. For example, idx 4 gives col 1 and row 1, so the cell
        // sits at (32, inputY + 22).
        for (IngredientSlot slot : ir.getInputs()) {
            for (EmiIngredientWrapper w : slot.getIngredients()) {
                // This break leaves only the inner loop, so the flag is needed to stop the outer
                // loop as well.
                if (idx >= maxInputSlots) {
                    inputTruncated = true;
                    break;
                }
                int col = idx % 3;
                int row = idx / 3;
                int x = inputX + col * 22;
                int y = inputY + row * 22;
                // An unresolved item still advances idx, which leaves an empty gap in the grid.
                EmiStack stack = toEmiStack(w);
                if (stack != null) {
                    SlotWidget slotWidget = widgets.addSlot(stack, x, y);
                    // 概率 — 在 slot 上标注 chance
                    if (slot.getChance() < 1.0f) {
                        // The percentage is truncated, not rounded: a chance of 0.255 shows as 25.
                        slotWidget.appendTooltip(
                                Component.translatable(
                                        "widget.emibridge.chance",
                                        (int)(slot.getChance() * 100)));
                    }
                }
                idx++;
            }
            if (inputTruncated) break;
        }

        // idx never exceeds 18 because of the break, so this value bounds the arrow position.
        int displayedInputs = Math.min(idx, maxInputSlots);
        // 箭头 / 进度条
        int arrowX = inputX + Math.min(displayedInputs, 3) * 22 + 10;
        int arrowY = inputY + 10;
        if (ir.getDuration() > 0) {
            // The duration is multiplied by 50 to form addFillingArrow's time in milliseconds, so
            // 200 becomes 10000.
            widgets.addFillingArrow(arrowX, arrowY, ir.getDuration() * 50);
        } else {
            widgets.addTexture(EmiTexture.EMPTY_ARROW, arrowX, arrowY);
        }

        // 能量条 Widget
        if (ir.getEnergyCost() > 0) {
            // The bar is always at (4, 4), and its own size defines the tooltip area.
            // calculateHeight reserves 56 px for it.
            EnergyBarWidget energyBar = new EnergyBarWidget(4, 4, ir.getEnergyCost());
            widgets.addDrawable(energyBar.getX(), energyBar.getY(),
                    energyBar.getWidth(), energyBar.getHeight(),
                    (gui, mx, my, delta) -> energyBar.render(gui, mx, my, delta));
            // 添加能量值 Tooltip
            widgets.addTooltipText(List.of(
                    Component.translatable(
                            "widget.emibridge.energy", ir.getEnergyCost())),
                    energyBar.getX(), energyBar.getY(),
                    energyBar.getWidth(), energyBar.getHeight());
        }

        // 输出槽位
        int outputX = arrowX + 30;
        // Outputs start 30 px right of the arrow and 4 px above it, in the same 3-column, 22-px
        // grid.
        int outputY = arrowY - 4;
        int outIdx = 0;
        int maxOutputSlots = 18;
        boolean outputTruncated = false;
        for (IngredientSlot slot : ir.getOutputs()) {
            // 每个备选占用一个独立方格
            for (EmiIngredientWrapper w : slot.getIngredients()) {
                // Outputs have the same 18-cell cap and the same two-level break as inputs.
                if (outIdx >= maxOutputSlots) {
                    outputTruncated = true;
                    break;
                }
                int col = outIdx % 3;
                int row = outIdx / 3;
                int x = outputX + col * 22;
                int y = outputY + row * 22;
                EmiStack stack = toEmiStack(w);
                if (stack != null) {
                    // Output cells are large slots tied to this recipe.
                    SlotWidget slotWidget = widgets.addSlot(stack, x, y)
                            .large(true).recipeContext(self);
                    // 标注概率输出
                    if (slot.getChance() < 1.0f) {
                        slotWidget.appendTooltip(
                                Component.translatable(
                                        "widget.emibridge.chance",
                                        (int)(slot.getChance() * 100)));
                    }
                }
                outIdx++;
            }
            if (outputTruncated) break;
        }

        // 催化剂槽位（显示在左侧）
        int catIdx = 0;
        for (IngredientSlot slot : ir.getCatalysts()) {
            for (EmiIngredientWrapper w : slot.getIngredients()) {
                // Catalysts fill one column at x = 2, starting at y = 50 with a 20-px step and a
                // limit of 10. For example, catIdx 3 lands at y = 110, matching the catalyst
                // height in calculateHeight.
                if (catIdx >= 10) break;
                int x = 2;
                int y = 50 + catIdx * 20;
                EmiStack stack = toEmiStack(w);
                if (stack != null) {
                    widgets.addSlot(stack, x, y)
                            .catalyst(true).drawBack(false);
                }
                catIdx++;
            }
            // The outer loop stops once the inner loop has hit the limit.
            if (catIdx >= 10) break;
        }

        // 条件显示 — 渲染 ConditionEntry 信息
        if (!ir.getConditions().isEmpty()) {
            // One text line per condition, 10px apart; the last is drawn 20px above the bottom,
            // inside the space that calculateHeight reserves for conditions.
            int condY = height - 10 - 10 * ir.getConditions().size();
            for (var cond : ir.getConditions()) {
                // Each condition type picks a formatting-code prefix for its text. Any type not
                // listed gets the default prefix.
                String color = switch (cond.getType()) {
                    case DIMENSION -> "\u00a75";
                    case BIOME -> "\u00a72";
                    case Y_LEVEL -> "\u00a73";
                    case LIGHT_LEVEL -> "\u00a7e";
                    case WEATHER -> "\u00a7b";
                    case TIME -> "\u00a7d";
                    default -> "\u00a77";
                };
                widgets.addText(
                        Component.literal(color + cond.getValue()),
                        10, condY, 0xFFFFFF, true);
                condY += 10;
            }
        }

        // 流体输入显示 — 以 FLUID_STACK 类型 EmiStack 方格纵向排列在右侧
        int fluidX = width - 30;
        // Fluid inputs stack downward from y = 10 in steps of 36, at x = width - 30 = 104. For
        // example, i = 2 is placed at y = 82.
        int fluidY = 10;
        for (int i = 0; i < ir.getFluidInputs().size(); i++) {
            FluidSlot fs = ir.getFluidInputs().get(i);
            EmiIngredient stack = toFluidEmiStack(fs.getFluid());
            if (stack != null) {
                widgets.addSlot(stack, fluidX, fluidY + i * 36)
                        .large(true).recipeContext(self);
            }
        }
        // 流体输出显示 — 以 FLUID_STACK 类型 EmiStack 方格显示在流体输入左侧
        for (int i = 0; i < ir.getFluidOutputs().size(); i++) {
            // Fluid outputs use the same rows 30 px further left, at x = 74. The amount-1 copies
            // from generateStandardRecipe are not drawn here.
            FluidSlot fs = ir.getFluidOutputs().get(i);
            EmiIngredient stack = toFluidEmiStack(fs.getFluid());
            if (stack != null) {
                widgets.addSlot(stack, fluidX - 30, fluidY + i * 36)
                        .large(true).recipeContext(self);
            }
        }

        // 渲染额外的 Widget 描述符
        for (WidgetDescriptor desc : ir.getWidgets()) {
            // Descriptors are added after every built-in widget, at the coordinates each
            // descriptor gives.
            renderWidgetDescriptor(widgets, desc, ir, self);
        }
    }

    // ═══════════════════════════════════════════════════════════
    // Widget 描述符渲染
    // ═══════════════════════════════════════════════════════════

    /**
     * 根据 WidgetDescriptor 渲染对应的 EMI Widget。
     * 内置 Widget 类型直接渲染，其余类型委托给注册的自定义渲染器。
     */
    private void renderWidgetDescriptor(WidgetHolder widgets, WidgetDescriptor desc,
                                         RecipeIR ir, EmiRecipe self) {
        // Energy, arrow and text descriptors are drawn directly. Every other type goes to the
        // renderer map.
        switch (desc.getType()) {
            // A non-numeric "energy" property fails the Number cast. The drawable and tooltip use
            // the descriptor's size, while the bar is built only from its position.
            case ENERGY_BAR -> {
                // 优先从 descriptor properties 读取 energy 值，否则使用 IR 的 energyCost
                long energyValue = desc.getProperties().containsKey("energy")
                        ? ((Number) desc.getProperties().get("energy")).longValue()
                        : ir.getEnergyCost();
                EnergyBarWidget bar = new EnergyBarWidget(desc.getX(), desc.getY(), energyValue);
                widgets.addDrawable(desc.getX(), desc.getY(), desc.getWidth(), desc.getHeight(),
                        (gui, mx, my, delta) -> bar.render(gui, mx, my, delta));
                widgets.addTooltipText(List.of(
                        Component.translatable(
                                "widget.emibridge.energy", energyValue)),
                        desc.getX(), desc.getY(), desc.getWidth(), desc.getHeight());
            }
            case PROGRESS_ARROW -> {
                // Without a "time" property, the duration is multiplied by 50 with a floor of 20
                // ms, so a duration of 0 gives 20.
                int duration = desc.getProperties().containsKey("time")
                        ? ((Number) desc.getProperties().get("time")).intValue()
                        : Math.max(ir.getDuration() * 50, 20);
                widgets.addFillingArrow(desc.getX(), desc.getY(), duration);
            }
            case TEXT -> {
                // A missing "text" property draws an empty string. A non-String value fails the
                // cast.
                String text = (String) desc.getProperties().getOrDefault("text", "");
                // The colour defaults to white, and the text always gets a shadow.
                int color = desc.getProperties().containsKey("color")
                        ? ((Number) desc.getProperties().get("color")).intValue() : 0xFFFFFF;
                widgets.addText(
                        Component.literal(text),
                        desc.getX(), desc.getY(), color, true);
            }
            case FLUID_TANK, CHANCE_OUTPUT, CATALYST, DIMENSION, BIOME, CUSTOM -> {
                // 委托给注册的自定义渲染器
                WidgetRenderer customRenderer = customWidgetRenderers.get(desc.getType());
                if (customRenderer != null) {
                    // The renderer receives the holder, the descriptor, the IR and the recipe, so
                    // it can read any IR data.
                    customRenderer.render(widgets, desc, ir, self);
                }
                // 自定义渲染器未注册时静默跳过（不影响配方显示）
            }
        }
    }

    // ═══════════════════════════════════════════════════════════
    // Info Recipe 生成（纯信息配方）
    // ═══════════════════════════════════════════════════════════

    /**
     * 生成信息配方 — 仅显示物品和提示文本，不包含箭头。
     * EMI 中此类配方无输入→输出关系，显示为一组 ItemStack 的集合。
     */
    private EmiRecipe generateInfoRecipe(RecipeIR ir) {
        // Info recipes skip category resolution and use only this id.
        ResourceLocation id = ResourceLocation.tryParse(ir.getId());

        // 提示文本列表
        List<Component> text = new ArrayList<>();
        // The category key is always the first text line, even when nothing else is known about
        // the recipe.
        text.add(Component.translatable(
                "info.emibridge.category", ir.getCategoryKey()));
        // Energy and duration lines appear only when their values are positive.
        if (ir.getEnergyCost() > 0) {
            text.add(Component.translatable(
                    "info.emibridge.energy", ir.getEnergyCost()));
        }
        if (ir.getDuration() > 0) {
            text.add(Component.translatable(
                    "info.emibridge.duration", ir.getDuration()));
        }
        // 展示条件信息
        for (var cond : ir.getConditions()) {
            // The raw condition type and value are passed as translation arguments, one line per
            // condition.
            text.add(Component.translatable(
                    "info.emibridge.condition", cond.getType(), cond.getValue()));
        }

        // 所有物品方格（输入+输出平铺）
        List<EmiIngredient> stacks = new ArrayList<>();
        // Inputs and outputs are flattened into one list with chances ignored. Fluids and
        // catalysts are not shown in info recipes.
        for (IngredientSlot slot : ir.getInputs()) {
            for (EmiIngredientWrapper w : slot.getIngredients()) {
                EmiStack s = toEmiStack(w);
                if (s != null) stacks.add(s);
            }
        }
        for (IngredientSlot slot : ir.getOutputs()) {
            for (EmiIngredientWrapper w : slot.getIngredients()) {
                EmiStack s = toEmiStack(w);
                if (s != null) stacks.add(s);
            }
        }

        // EmiInfoRecipe receives the flattened stacks and the text lines in the order they were
        // built.
        return new EmiInfoRecipe(stacks, text, id);
    }

    // ═══════════════════════════════════════════════════════════
    // 工具方法
    // ═══════════════════════════════════════════════════════════

    private EmiRecipeCategory resolveCategory(RecipeIR ir) {
        String catKey = ir.getCategoryKey();
        // Registered categories always take priority over the per-instance cache.
        EmiRecipeCategory known = knownCategories.get(catKey);
        if (known != null) return known;
        // A parseable unknown key gets a new category with a barrier icon, created once per
        // generator. An unparseable key maps to the fallback.
        return categoryCache.computeIfAbsent(catKey, k -> {
            ResourceLocation id = ResourceLocation.tryParse(catKey);
            if (id != null) {
                return new EmiRecipeCategory(id, EmiStack.of(Items.BARRIER));
            }
            return fallbackCategory;
        });
    }

    /**
     * 将 EmiIngredientWrapper 转换为 EmiStack。
     * 使用 ResourceLocation 动态查找物品 — 物品不存在时返回 null。
     */
    private EmiStack toEmiStack(EmiIngredientWrapper wrapper) {
        // Ids that do not parse give null directly, with no registry lookup.
        ResourceLocation itemId = ResourceLocation.tryParse(wrapper.getFullId());
        if (itemId != null) {
            // Unknown ids resolve to AIR in this defaulted registry, which is why AIR is checked
            // instead of null.
            Item item = BuiltInRegistries.ITEM.get(itemId);
            if (item != Items.AIR) {
                // The amount has a floor of 1, so 0 or a negative amount shows as a single item.
                return EmiStack.of(new ItemStack(item, (int) Math.max(1, wrapper.getAmount())));
            }
        }
        return null; // 物品不存在或模组未加载，跳过
    }

    /**
     * 将 FluidStackWrapper 转换为 EMI 流体 EmiStack。
     * 使用 NeoForgeEmiStack.of(FluidStack) 创建 FLUID_STACK 类型的方格。
     * 流体不存在时返回 null。
     */
    private EmiIngredient toFluidEmiStack(FluidStackWrapper wrapper) {
        // Unknown fluids resolve to EMPTY, mirroring the item lookup.
        ResourceLocation fluidId = ResourceLocation.tryParse(wrapper.getFullId());
        if (fluidId != null) {
            Fluid fluid = BuiltInRegistries.FLUID.get(fluidId);
            if (fluid != Fluids.EMPTY) {
                // 使用 EMI 原生 FLUID_STACK 渲染（指定数量）
                return NeoForgeEmiStack.of(new FluidStack(fluid, (int) wrapper.getAmount()));
            }
        }
        return null; // 流体不存在或模组未加载，跳过
    }

    /**
     * 创建单位数量的流体方格（用于输出列表）。
     */
    private EmiStack toFluidEmiStackSimple(FluidStackWrapper wrapper) {
        ResourceLocation fluidId = ResourceLocation.tryParse(wrapper.getFullId());
        if (fluidId != null) {
            Fluid fluid = BuiltInRegistries.FLUID.get(fluidId);
            if (fluid != Fluids.EMPTY) {
                // The amount is always 1, whatever the wrapper holds.
                return NeoForgeEmiStack.of(new FluidStack(fluid, 1));
            }
        }
        return null;
    }

    private int calculateHeight(RecipeIR ir) {
        // Alternatives are counted rather than slots, because each alternative occupies its own
        // grid cell in renderRecipe.
        int totalInputs = ir.getInputs().stream().mapToInt(s -> s.getIngredients().size()).sum();
        int totalOutputs = ir.getOutputs().stream().mapToInt(s -> s.getIngredients().size()).sum();
        // 流体面板高度：输入和输出各自纵向堆叠，取最大值
        int fluidCount = Math.max(ir.getFluidInputs().size(), ir.getFluidOutputs().size());
        int catalystCount = ir.getCatalysts().stream().mapToInt(s -> s.getIngredients().size()).sum();
        // 标题偏移：有 displayName 时预留标题空间
        int titleOffset = (ir.getDisplayName() != null && !ir.getDisplayName().isBlank()) ? 14 : 0;

        int maxSlots = Math.max(totalInputs, totalOutputs);
        // Rows are ceil(maxSlots / 3), clamped to between 1 and 6. For example, 7 slots give (7 +
        // 2) / 3 = 3 rows, so the height is 10 + 0 + 66 + 20 = 96.
        int baseHeight = 10 + titleOffset + Math.min(Math.max(1, (maxSlots + 2) / 3), 6) * 22 + 20;
        // 流体面板高度（每方格 36px，输入+输出取最大）
        int fluidHeight = fluidCount * 36 + 20;
        // 催化剂高度
        int catalystHeight = catalystCount > 0 ? 50 + Math.min(catalystCount, 10) * 20 + 10 : 0;
        // 能量条高度
        int energyHeight = ir.getEnergyCost() > 0 ? 56 : 0;
        // 底部条件文本
        int condHeight = ir.getConditions().isEmpty() ? 0 : 20 + 10 * ir.getConditions().size();
        // Continuing the examples, max(96, 92, 120, 0) = 120, plus 40 and 10, gives 170.
        // renderRecipe then starts the conditions at 170 - 10 - 20 = 140.
        return Math.max(Math.max(baseHeight, fluidHeight),
                        Math.max(catalystHeight, energyHeight)) + condHeight + 10;
    }
}
