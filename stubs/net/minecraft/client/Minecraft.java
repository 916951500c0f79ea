// Stand-in for Minecraft 1.20.1: Minecraft, the client singleton with its screen, player, level, font and managers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.net.URL;
import java.util.Optional;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Screen f_91080_;
    /** Set by the host when a player joins; null before. */
    public LocalPlayer f_91074_;
    /** Set by the host together with the player. */
    public ClientLevel f_91073_;
    /** The connection to the integrated server; set by the host together with the player. */
    public ClientPacketListener connection;
    public final Font f_91062_ = new Font();
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final Window window = new Window();
    /** Client assets: assets/<namespace>/<path> on the class path. */
    private final ResourceManager resourceManager = location -> {
        URL url = Minecraft.class.getClassLoader().getResource("assets/" + location.m_135827_() + "/" + location.m_135815_());
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    };

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** Opens screen (null closes the open one) and initialises it at the window's GUI size. */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6574_(this, window.m_85445_(), window.m_85446_());
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public Window m_91268_() {
        return window;
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }
}
