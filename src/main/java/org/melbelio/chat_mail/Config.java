/*
 * Declares the mod's common config spec with the chat radii, chat prefixes, global-chat switches,
 * censor modes and banned-word list, all inside one "chat" section. Other classes read the values
 * on demand through these static handles, calling get() each time they need one, and Chat_Mail
 * registers SPEC as a COMMON config.
 */
package org.melbelio.chat_mail;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "chat_mail", bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config {

    /**
     * Every define below must run between the push in the first static block and the pop in the
     * second, because Java runs static initializers in source order; moving a field outside that
     * span moves its key out of the "chat" section.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    static {
        BUILDER.push("chat");
    }

    /* ---------- общие настройки ---------- */
    public static final ForgeConfigSpec.IntValue LOCAL_CHAT_RADIUS = BUILDER
            .comment("Local chat radius in blocks")
            .defineInRange("localChatRadius", 64, 1, 512);

    public static final ForgeConfigSpec.IntValue ME_CHAT_RADIUS = BUILDER
            .comment("/me chat radius in blocks")
            .defineInRange("meChatRadius", 64, 1, 512);

    /* ---------- префиксы и глобальный чат ---------- */
    public static final ForgeConfigSpec.ConfigValue<String> GLOBAL_PREFIX = BUILDER
            .comment("Prefix for global chat messages")
            .define("globalPrefix", "§f✉§r §8|§r ");

    public static final ForgeConfigSpec.ConfigValue<String> LOCAL_PREFIX = BUILDER
            .comment("Prefix for local chat messages")
            .define("localPrefix", "§7L §8|§r ");

    /**
     * When this is false, any message starting with ! is refused with an error instead of being
     * treated as local chat.
     */
    public static final ForgeConfigSpec.BooleanValue GLOBAL_ENABLED = BUILDER
            .comment("Enable global chat (!message). If false — global chat is disabled")
            .define("globalEnabled", true);

    /**
     * CommandReplacer reads this same switch, so it decides the letter cost of both global and
     * private messages.
     */
    public static final ForgeConfigSpec.BooleanValue GLOBAL_REQUIRES_LETTER = BUILDER
            .comment("Does global chat require a letter item?")
            .define("globalRequiresLetter", true);

    /* ---------- цензура ---------- */
    public static final ForgeConfigSpec.IntValue GLOBAL_CENSOR_MODE = BUILDER
            .comment("1 = no censor, 2 = replace, 3 = block")
            .defineInRange("censor.global_mode", 2, 1, 3);

    /**
     * ChatHandler subtracts one from the stored 1 to 3 and uses the result as an index into
     * CensorMode.values(), so these range limits keep the index between 0 and 2. The dotted keys
     * nest under a censor subsection of chat.
     */
    public static final ForgeConfigSpec.IntValue LOCAL_CENSOR_MODE = BUILDER
            .comment("1 = no censor, 2 = replace, 3 = block")
            .defineInRange("censor.local_mode", 1, 1, 3);

    /**
     * The validator rejects any entry that is not a String, and Chat_Mail still maps each entry
     * through toString before handing the list to CensorManager.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BANNED_WORDS = BUILDER
            .comment("Banned words list")
            .defineList("censor.words", List.of("badword"), o -> o instanceof String);

    static {
        // The pop has to come before SPEC is built below, because build() fixes the set of keys
        // and sections at that moment.
        BUILDER.pop();
    }

    /* ---------- финиш ---------- */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    @SubscribeEvent
    public static void onLoad(ModConfigEvent event) {
    }
}
