// Stand-in for Minecraft 1.20.1: Screen, its widgets, focus and input dispatch, plus helpers the host uses to print and drive it.
package net.minecraft.client.gui.screens;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class Screen implements GuiEventListener {
    protected final Component f_96539_;
    public int f_96543_;
    public int f_96544_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public void m_6574_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_232761_();
    }

    protected void m_232761_() {
        m_169413_();
        m_7856_();
        // As Forge does after init: listeners may add widgets to the screen.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ScreenEvent.Init.Post(this, listener -> {
            children.add(listener);
            if (listener instanceof Renderable renderable) renderables.add(renderable);
        }));
        if (!children.contains(focused)) m_7522_(null);
    }

    protected void m_7856_() {
    }

    protected void m_169413_() {
        children.clear();
        renderables.clear();
    }

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    public GuiEventListener m_7222_() {
        return focused;
    }

    public void m_7522_(GuiEventListener listener) {
        if (focused == listener) return;
        if (focused != null) focused.m_93692_(false);
        focused = listener;
        if (listener != null) listener.m_93692_(true);
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(renderables)) renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public void m_280273_(GuiGraphics graphics) {
    }

    public void m_86600_() {
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    public boolean m_7043_() {
        return true;
    }

    public static boolean m_96638_() {
        return false;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return focused != null && focused.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) return true;
        }
        return false;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == 256) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }

    @Override
    public boolean m_7920_(int key, int scanCode, int modifiers) {
        return focused != null && focused.m_7920_(key, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        return focused != null && focused.m_5534_(character, modifiers);
    }

    @Override
    public void m_93692_(boolean focused) {
    }

    @Override
    public boolean m_93696_() {
        return false;
    }

    // ---- Host helpers (not Minecraft API): print and drive the screen without a window. ----

    public Component hostTitle() {
        return f_96539_;
    }

    /** Draws one frame with the mouse off-screen and returns the text it drew, in order. */
    public List<String> hostText() {
        GuiGraphics graphics = new GuiGraphics();
        m_88315_(graphics, -1, -1, 0.0F);
        return graphics.text;
    }

    /** The widgets on this screen, in the order they were added. */
    public List<AbstractWidget> hostWidgets() {
        List<AbstractWidget> widgets = new ArrayList<>();
        for (GuiEventListener child : children) if (child instanceof AbstractWidget widget) widgets.add(widget);
        return widgets;
    }

    /**
     * The widgets that take typed text, in the order they were added: edit boxes, and widgets that wrap one (a field
     * holding an edit box), through which the text then goes as it would in the game.
     */
    public List<AbstractWidget> hostEditBoxes() {
        List<AbstractWidget> boxes = new ArrayList<>();
        for (AbstractWidget widget : hostWidgets()) if (editBox(widget) || wrapsEditBox(widget)) boxes.add(widget);
        return boxes;
    }

    private static boolean editBox(Object widget) {
        return widget instanceof EditBox || widget instanceof MultiLineEditBox;
    }

    private static boolean wrapsEditBox(AbstractWidget widget) {
        for (Class<?> type = widget.getClass(); type != AbstractWidget.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !AbstractWidget.class.isAssignableFrom(field.getType())) continue;
                try {
                    field.setAccessible(true);
                    if (editBox(field.get(widget))) return true;
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // not readable: not a wrapper we can see into
                }
            }
        }
        return false;
    }

    /** Clicks the centre of a widget (focusing it) and releases; true if the widget took the click. */
    public boolean hostClick(AbstractWidget widget) {
        double x = widget.m_252754_() + widget.m_5711_() / 2.0, y = widget.m_252907_() + widget.m_93694_() / 2.0;
        m_7522_(widget);
        boolean taken = widget.m_6375_(x, y, 0);
        widget.m_6348_(x, y, 0);
        return taken;
    }

    /**
     * Focuses a widget, selects all its text (Ctrl+A) and types text over it, one character at a time, through this
     * screen; with no text, Backspace deletes the selection.
     */
    public void hostType(AbstractWidget widget, String text) {
        m_7522_(widget);
        m_7933_(65, 0, 2);
        if (text.isEmpty()) m_7933_(259, 0, 0);
        for (char character : text.toCharArray()) m_5534_(character, 0);
    }
}
