/*
 * Carries translated recipes from the JEI side into EMI. register adds a fallback category and a
 * deferred-recipe callback that stores EMI's acceptor. Until that callback runs, submitRecipes
 * queues recipes in pendingRecipes; afterwards it generates and hands them to EMI directly. The
 * callback and the queueing branch both lock the queue object, so recipes are neither lost nor
 * handed over twice whichever side arrives first. Both paths share GENERATOR and the
 * deduplicator's new-registration counter.
 */
package com.velrovan.emibridge.compat;

import com.velrovan.emibridge.adapter.AdapterManager;
import com.velrovan.emibridge.config.EmiBridgeConfig;
import com.velrovan.emibridge.dedup.RecipeDeduplicator;
import com.velrovan.emibridge.generator.EMIRecipeGenerator;
import com.velrovan.emibridge.ir.RecipeIR;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EmiEntrypoint
public class EmibridgeEMIPlugin implements EmiPlugin {

    private static final Logger LOGGER = LoggerFactory.getLogger("EmiBridge/EMI");

    // 兜底分类
    private static final ResourceLocation FALLBACK_ID = ResourceLocation.tryParse("emibridge:generic");
    /**
     * The same instance is given to the generator and registered with EMI in register, so the
     * category the generator holds is one EMI knows.
     */
    private static final EmiRecipeCategory FALLBACK_CATEGORY =
            new EmiRecipeCategory(FALLBACK_ID, EmiStack.of(Items.CRAFTING_TABLE));

    private static final EMIRecipeGenerator GENERATOR = new EMIRecipeGenerator(FALLBACK_CATEGORY);

    // acceptor 就绪前提交的配方，等 deferred 回调时一并交给 EMI
    private static volatile List<RecipeIR> pendingRecipes = new ArrayList<>();
    /**
     * Stays null until EMI runs the deferred callback. While it is null, submitRecipes queues into
     * pendingRecipes, whose object is also the lock both sides synchronize on.
     */
    private static volatile Consumer<EmiRecipe> recipeAcceptor;

    static {
        // 从配置加载去重设置
        EmiBridgeConfig.ConfigValues config = EmiBridgeConfig.get();
        // This block runs after the static fields above, because Java initializes statics in
        // textual order, so GENERATOR already exists. The generator and the global deduplicator
        // receive the same DedupConfig read at class load.
        GENERATOR.setDedupConfig(config.dedupConfig());

        // 初始化全局去重器配置
        RecipeDeduplicator dedup = AdapterManager.getInstance().getDeduplicator();
        dedup.init(config.dedupConfig());
    }

    /**
     * Exposes the one generator used by both the deferred drain and direct submission.
     */
    public static EMIRecipeGenerator getGenerator() { return GENERATOR; }

    @Override
    public void register(EmiRegistry registry) {
        LOGGER.info("Registering EmiBridge EMI plugin...");

        // 注册默认兜底分类
        registry.addCategory(FALLBACK_CATEGORY);

        // deferred 模式：注册 acceptor，如果此时已有 pending 的 JEI 配方则直接提交
        registry.addDeferredRecipes(acceptor -> {
            // Stored before the queue is drained, so later submitRecipes calls go straight to EMI.
            // Both happen under the queue's lock, which submitRecipes takes to append.
            synchronized (pendingRecipes) {
                recipeAcceptor = acceptor;
                LOGGER.info("EMI deferred recipe acceptor ready, processing {} pending recipes", pendingRecipes.size());

                // 如果 JEI 已先提交完成（pending 已填充），直接生成
                int success = 0, failed = 0;
                // A recipe whose generation returns null is skipped and counted as neither success
                // nor failure. An exception is logged with the recipe id and the loop moves on, so
                // one bad recipe does not stop the rest.
                for (RecipeIR ir : pendingRecipes) {
                    try {
                        EmiRecipe emiRecipe = GENERATOR.generate(ir);
                        if (emiRecipe != null) {
                            acceptor.accept(emiRecipe);
                            // The dedup statistic is raised only for recipes actually handed to
                            // EMI.
                            AdapterManager.getInstance().getDeduplicator().getStats().incrementNewRegistrations();
                            success++;
                        }
                    } catch (Exception e) {
                        LOGGER.error("Failed to generate EMI recipe for {}: {}", ir.getId(), e.getMessage());
                        failed++;
                    }
                }
                LOGGER.info("Deferred recipe processing complete: {} accepted, {} failed", success, failed);
                // After the drain the queue is empty, and later submissions see the acceptor set,
                // so nothing is appended here again.
                pendingRecipes.clear();
            }
        });

        LOGGER.info("EmiBridge EMI plugin registered");
    }

    /**
     * 提交 RecipeIR 列表到 EMI。
     * 如果 acceptor 已就绪则立即生成并提交，否则缓存待后续处理。
     */
    public static void submitRecipes(List<RecipeIR> recipes) {
        // Fast path reads the volatile acceptor without locking. Counting follows the deferred
        // drain's rules: with 10 recipes, 2 returning null and 1 throwing, the log reads
        // "Submitted 7/10 recipes to EMI (1 failed)".
        if (recipeAcceptor != null) {
            LOGGER.info("submitRecipes: acceptor ready, generating {} recipes", recipes.size());
            int success = 0, failed = 0;
            for (RecipeIR ir : recipes) {
                try {
                    EmiRecipe emiRecipe = GENERATOR.generate(ir);
                    if (emiRecipe != null) {
                        recipeAcceptor.accept(emiRecipe);
                        AdapterManager.getInstance().getDeduplicator().getStats().incrementNewRegistrations();
                        success++;
                    }
                } catch (Exception e) {
                    LOGGER.error("Failed to submit EMI recipe for {}: {}", ir.getId(), e.getMessage());
                    failed++;
                }
            }
            LOGGER.info("Submitted {}/{} recipes to EMI ({} failed)", success, recipes.size(), failed);
        } else {
            // The acceptor is checked again under the queue's lock: if the deferred callback drained
            // the queue meanwhile, the recipes go straight to EMI instead.
            synchronized (pendingRecipes) {
                if (recipeAcceptor == null) {
                    pendingRecipes.addAll(recipes);
                    LOGGER.info("Queued {} recipes for EMI (acceptor not ready, pending queue now has {} recipes)",
                            recipes.size(), pendingRecipes.size());
                    return;
                }
            }
            // Reached only when the acceptor was set between the unlocked check and taking the
            // lock. The repeated call now takes the fast path, so it recurses at most once.
            submitRecipes(recipes);
        }
    }

    /**
     * 检查 EMI acceptor 是否已就绪
     */
    public static boolean isReady() {
        // True once EMI has invoked the deferred callback added in register.
        return recipeAcceptor != null;
    }
}
