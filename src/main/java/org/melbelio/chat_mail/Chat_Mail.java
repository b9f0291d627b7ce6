/*
 * Sets up the mod by registering the letter item, showing it in one creative tab, registering the
 * common config and hooking listeners on the mod and game buses. Common setup copies the
 * banned-word list from the config into CensorManager. On the game bus, MailCommand is registered,
 * BlockManager and MuteManager load their data as the server starts, and BlockManager is notified
 * when it stops. MailLoginListener is registered as a class, so only its static handlers are
 * bound.
 */
package org.melbelio.chat_mail;

import com.mojang.logging.LogUtils;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;
import org.melbelio.chat_mail.command.MailCommand;
import org.melbelio.chat_mail.mail.MailLoginListener;
import org.melbelio.chat_mail.moderation.BlockManager;
import org.melbelio.chat_mail.moderation.CensorManager;
import org.melbelio.chat_mail.moderation.MuteManager;

@Mod(Chat_Mail.MODID)
public class Chat_Mail {

    public static final String MODID = "chat_mail";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    /**
     * get() on this handle only works once ITEMS has been registered on the mod bus in the
     * constructor and the item registry has fired, so ChatHandler and addCreative call it at
     * runtime, never during class loading.
     */
    public static final RegistryObject<Item> LETTER =
            ITEMS.register("letter", () -> new Item(new Item.Properties().m_41487_(64)));

    public Chat_Mail() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // 1. Регистрация предметов
        ITEMS.register(modBus);
        // addCreative runs once for each creative tab being built, and its key check adds the
        // letter to just one of them.
        modBus.addListener(this::addCreative);

        // 2. Конфиг
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        modBus.addListener(this::setup);

        // 3. Forge-события
        MinecraftForge.EVENT_BUS.register(this); // для RegisterCommandsEvent
        // Registering this binds the instance @SubscribeEvent methods below to the game bus, while
        // passing a Class binds only MailLoginListener's static handlers.
        MinecraftForge.EVENT_BUS.register(MailLoginListener.class);

        LOGGER.info("chat_mail mod initialized");
    }

    private void setup(final FMLCommonSetupEvent event) {
        // Загрузка банвордов из конфига
        loadBannedWords();
    }

    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.m_246326_(LETTER.get());
        }
    }

    private void loadBannedWords() {
        // Each config entry is turned into a String, and the resulting list replaces
        // CensorManager's word set once per common setup.
        var words = Config.BANNED_WORDS.get().stream().map(Object::toString).toList();
        CensorManager.reload(words);
        LOGGER.info("[Censor] Loaded banned words: {}",
                CensorManager.BANNED);
    }

    // ==============================
    // РЕГИСТРАЦИЯ КОМАНД
    // ==============================
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        MailCommand.register(event.getDispatcher());
    }

    // Блоки и муты: загрузка при старте, сохранение блоков при остановке
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Both managers load their stored data before any player has joined, so the block and mute
        // checks in chat and commands see it from the first message.
        BlockManager.load();
        MuteManager.load();
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        BlockManager.onServerStop();
    }
}
