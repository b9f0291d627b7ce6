/*
 * Reports whether a living entity holds the mod's letter item in a Curios slot. It uses
 * reflection, so the Curios API classes are looked up by name only when the "curios" mod is
 * loaded. The first call to hasLetterInPocket runs check once, which stores the loaded flag and
 * two Method handles in static fields that every later call reads.
 */
package org.melbelio.chat_mail.integration.curios;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.ModList;

import org.melbelio.chat_mail.Chat_Mail;

public class CuriosIntegration {
    private static boolean checked = false;
    private static boolean curiosLoaded = false;

    private static Method getCuriosHelper;
    private static Method findCurios;

    /**
     * checked is set before any lookup, so a failed reflection lookup is logged only once and
     * never retried, and curiosLoaded is forced false after it.
     */
    private static void check() {
        if (checked) return;
        checked = true;
        curiosLoaded = ModList.get().isLoaded("curios");
        if (!curiosLoaded) return;

        try {
            Class<?> curiosApi = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            getCuriosHelper = curiosApi.getMethod("getCuriosHelper");
            // returns ICuriosHelper
            Class<?> helperClass = Class.forName("top.theillusivec4.curios.api.ICuriosHelper");
            findCurios = helperClass.getMethod("findCurios", LivingEntity.class, Item.class);
            Chat_Mail.LOGGER.info("Curios integration enabled");
        } catch (Exception e) {
            curiosLoaded = false;
            Chat_Mail.LOGGER.warn("Failed to init Curios integration", e);
        }
    }

    public static boolean hasLetterInPocket(LivingEntity entity) {
        check();
        if (!curiosLoaded) return false;
        try {
            // CuriosApi.getCuriosHelper()
            Object helper = getCuriosHelper.invoke(null);
            // helper.findCurios(entity, item)
            List<?> results = (List<?>) findCurios.invoke(helper, entity, Chat_Mail.LETTER.get());
            return results != null && !results.isEmpty();
        } catch (Exception e) {
            return false; // safe fallback
        }
    }
}
