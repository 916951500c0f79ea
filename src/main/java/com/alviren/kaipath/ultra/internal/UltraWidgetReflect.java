/*
 * Looks up an optional UI provider by reflection once and caches its theme constants, button
 * looks, button constructor and static drawing methods. It then builds widgets and runs drawings
 * through those handles, or through vanilla fallbacks when they are absent. probe runs lazily from
 * isAvailable, which each method that touches the provider consults, so callers need no setup
 * order. Provider drawing and widget painting run inside themed, which pushes the provider
 * palette, sets the base theme plus any Kai colours, and pops in a finally block. Failures are
 * logged once per part name and become vanilla widgets, null or false results.
 */
package com.alviren.kaipath.ultra.internal;

import com.alviren.kaipath.ultra.UltraUiAccess;
import com.alviren.kaipath.ultra.UltraUiBridge;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The bridge's single reflection conduit to the optional Ultra UI provider. It reads the
 * provider's public surface by name and falls back to vanilla widgets when it is absent.
 */
@OnlyIn(Dist.CLIENT)
public final class UltraWidgetReflect {
    private static final String UI = "com.dmzultra.client.ui.UltraUi";
    /**
     * probed is set before any lookup begins, so a failed or partial probe is never retried;
     * available turns true only once every handle below has resolved.
     */
    private static boolean probed, available;
    private static Class<?> uiClass, themeClass;
    /**
     * kai holds a PaletteTheme rather than a provider object; baseTheme unwraps it before any
     * provider call receives a theme.
     */
    private static Object forge, normalLook, kai;
    /**
     * probe fills this with one look per ButtonStyle value; it stays empty while the provider is
     * missing.
     */
    private static final Map<UltraUiAccess.ButtonStyle, Object> buttonLooks = new HashMap<>();
    private static Constructor<?> buttonCtor;
    private static Method pushPalette, popPalette, setTheme, setColours;
    /**
     * "Kai" is not an Ultra theme: it is a palette layered onto Divine through the
     * provider's colour stack.
     */
    private static final int KAI_ACCENT = 0xffa6c9, KAI_SECONDARY = 0xd85ba6;
    /**
     * Pairs a provider theme with two colours that themed passes to the provider's colours method
     * after setting the base theme.
     */
    private record PaletteTheme(Object base, int accent, int secondary) {}
    /**
     * Keyed by the names callers pass to draw, plus the internal kaiPanel and kaiPlate aliases;
     * each value is a static provider method whose first parameter is GuiGraphics.
     */
    private static final Map<String, Method> drawings = new HashMap<>();
    /**
     * Part names already logged, so report warns at most once per part for the life of the class.
     */
    private static final Set<String> reported = new HashSet<>();

    private UltraWidgetReflect() {}

    /**
     * synchronized together with the probed flag gives a single lookup even if several threads
     * reach isAvailable first; classes are loaded without being initialised.
     */
    public static synchronized void probe() {
        if (probed) return;
        probed = true;
        try {
            ClassLoader loader = UltraWidgetReflect.class.getClassLoader();
            uiClass = Class.forName(UI, false, loader);
            themeClass = Class.forName(UI + "$Theme", false, loader);
            Class<?> look = Class.forName(UI + "$Look", false, loader);
            Class<?> button = Class.forName("com.dmzultra.client.ui.UltraButton", false, loader);
            // A button type that is not a vanilla widget leaves available false and, unlike a
            // missing class, is not reported.
            if (!AbstractWidget.class.isAssignableFrom(button)) return;
            buttonCtor = button.getConstructor(int.class, int.class, int.class, int.class,
                    Component.class, look, Runnable.class);
            // The Kai palette rides on Divine's theme.
            forge = themeClass.getField("FORGE").get(null);
            kai = new PaletteTheme(themeClass.getField("DIVINE").get(null), KAI_ACCENT, KAI_SECONDARY);
            normalLook = look.getField("NORMAL").get(null);
            // Maps each style to a look constant by name; any style not listed, including NORMAL,
            // takes NORMAL, and a missing constant throws and keeps the provider unavailable.
            for (UltraUiAccess.ButtonStyle style : UltraUiAccess.ButtonStyle.values()) {
                String name = switch (style) {
                    case DANGER -> "DANGER";
                    case CONFIRM -> "ACCENT";
                    case SELECTED -> "SELECTED";
                    case DIM -> "DISABLED";
                    default -> "NORMAL";
                };
                buttonLooks.put(style, look.getField(name).get(null));
            }
            pushPalette = uiClass.getMethod("pushPalette");
            popPalette = uiClass.getMethod("popPalette");
            setTheme = uiClass.getMethod("theme", themeClass);
            setColours = uiClass.getMethod("colours", int.class, int.class);
            // These three frames share one signature of graphics, theme, then four ints; draw
            // detects the theme slot by the type of the second parameter.
            for (String name : List.of("panel", "plate", "titlePlate")) {
                drawings.put(name, uiClass.getMethod(name, GuiGraphics.class, themeClass,
                        int.class, int.class, int.class, int.class));
            }
            // Kai pages use the provider's theme-less pane and plate frames.
            drawings.put("kaiPanel", uiClass.getMethod("pane", GuiGraphics.class, int.class, int.class, int.class, int.class));
            drawings.put("kaiPlate", uiClass.getMethod("plate", GuiGraphics.class, int.class, int.class, int.class, int.class));
            drawings.put("bar", uiClass.getMethod("bar", GuiGraphics.class, int.class, int.class,
                    int.class, int.class, float.class, int.class));
            drawings.put("chip", uiClass.getMethod("chip", GuiGraphics.class, int.class, int.class,
                    int.class, int.class, boolean.class, boolean.class));
            drawings.put("shape", uiClass.getMethod("shape", GuiGraphics.class, float.class, float.class,
                    int.class, float.class, float.class, int.class, float.class, float.class,
                    int.class, float.class, float.class, int.class));
            // Set last, so any missing member above keeps every provider-backed method on its
            // fallback path.
            available = true;
        } catch (ClassNotFoundException ignored) {
            // Provider absent: stay unavailable without reporting.
        } catch (ReflectiveOperationException | LinkageError problem) {
            report("probe", problem);
        }
    }

    public static boolean isAvailable() {
        probe();
        return available;
    }

    /**
     * Both theme getters return null without the provider; baseTheme later maps null, or any
     * object that is not a provider theme, to the forge theme.
     */
    public static Object forgeTheme() { return isAvailable() ? forge : null; }

    public static Object kaiTheme() { return isAvailable() ? kai : null; }

    /** The real provider theme behind a possibly Kai-coloured one. */
    private static Object baseTheme(Object theme) {
        // A PaletteTheme yields its base; anything else passes through and must already be a
        // provider theme, or forge replaces it.
        Object base = theme instanceof PaletteTheme palette ? palette.base : theme;
        return themeClass.isInstance(base) ? base : forge;
    }

    /**
     * Reads the base theme's tint field, keeps its low 24 bits and forces the top byte to 0xe0, so
     * a tint of 0x12345678 gives 0xe0345678. A missing provider or field falls back to the fixed
     * colour.
     */
    public static int backgroundColor(Object theme) {
        if (!isAvailable()) return 0xf0101018;
        try {
            return 0xe0000000 | (((Number) themeClass.getField("tint").get(baseTheme(theme))).intValue() & 0xffffff);
        } catch (ReflectiveOperationException ignored) {
            return 0xf0101018;
        }
    }

    public static AbstractWidget button(int x, int y, int width, int height, String label,
                                        Runnable action, Object theme) {
        return button(x, y, width, height, label, action, theme, UltraUiAccess.ButtonStyle.NORMAL);
    }

    public static AbstractWidget button(int x, int y, int width, int height, String label,
                                        Runnable action, Object theme, UltraUiAccess.ButtonStyle style) {
        return button(x, y, width, height, label, action, theme, style, -1);
    }

    /**
     * A null style becomes NORMAL, a null action a no-op and a null label empty text. A negative
     * labelMargin leaves the widget to draw its own label; zero or more blanks it and redraws it
     * through drawLabel, trimmed to the width minus that margin on both sides.
     */
    public static AbstractWidget button(int x, int y, int width, int height, String label,
                                        Runnable action, Object theme, UltraUiAccess.ButtonStyle style,
                                        int labelMargin) {
        UltraUiAccess.ButtonStyle effectiveStyle = style == null ? UltraUiAccess.ButtonStyle.NORMAL : style;
        Runnable effectiveAction = action == null ? () -> {} : action;
        Component text = Component.m_237113_(label == null ? "" : label);
        if (isAvailable()) {
            try {
                // Confirm buttons get a green palette over the base theme.
                Object styleTheme = effectiveStyle != UltraUiAccess.ButtonStyle.CONFIRM ? theme
                        : new PaletteTheme(baseTheme(theme), 0x55cc77, 0x248b45);
                // The provider button is wrapped so that its painting runs inside themed; a style
                // without a look entry uses normalLook.
                return new ThemedButton((AbstractWidget) buttonCtor.newInstance(x, y, width, height, text,
                        buttonLooks.getOrDefault(effectiveStyle, normalLook), effectiveAction), styleTheme, labelMargin);
            } catch (ReflectiveOperationException | LinkageError problem) {
                report("button", problem);
            }
        }
        // Without the provider, plain buttons stay vanilla; styled or padded ones draw their own look.
        if (effectiveStyle == UltraUiAccess.ButtonStyle.NORMAL && labelMargin < 0) {
            return Button.m_253074_(text, ignored -> effectiveAction.run())
                    .m_252987_(x, y, width, height).m_253136_();
        }
        return new StyledFallbackButton(x, y, width, height, text, effectiveAction, effectiveStyle, labelMargin);
    }

    /** Limit labels using their rendered width, not code-unit count. */
    public static String fitLabel(Font font, String text, int maximumWidth) {
        // Zero or negative width yields empty text and text that already fits is returned
        // unchanged. Otherwise the text is trimmed to the width left after the ellipsis and the
        // ellipsis appended, or empty text is returned when even the ellipsis does not fit.
        if (maximumWidth <= 0) return "";
        if (font.m_92895_(text) <= maximumWidth) return text;
        if (font.m_92895_("...") > maximumWidth) return "";
        return font.m_92834_(text, maximumWidth - font.m_92895_("...")) + "...";
    }

    /**
     * A negative margin counts as zero, so a 100-wide button with margin 4 allows a label up to 92
     * wide. The label is then centred horizontally, and vertically assuming text nine units tall.
     */
    private static void drawLabel(GuiGraphics graphics, AbstractWidget button, int margin, int color) {
        Font font = Minecraft.m_91087_().f_91062_;
        String label = fitLabel(font, button.m_6035_().getString(),
                Math.max(0, button.m_5711_() - Math.max(0, margin) * 2));
        graphics.m_280488_(font, label,
                button.m_252754_() + (button.m_5711_() - font.m_92895_(label)) / 2,
                button.m_252907_() + (button.m_93694_() - 9) / 2, color);
    }

    /**
     * Reached only when the provider is missing or its button failed, and only for styled buttons
     * or an explicit margin; a negative margin becomes 4.
     */
    private static final class StyledFallbackButton extends Button {
        private final UltraUiAccess.ButtonStyle style;
        private final int margin;

        StyledFallbackButton(int x, int y, int width, int height, Component label,
                             Runnable action, UltraUiAccess.ButtonStyle style, int margin) {
            super(x, y, width, height, label, ignored -> action.run(), f_252438_);
            this.style = style;
            this.margin = margin < 0 ? 4 : margin;
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
            if (style == UltraUiAccess.ButtonStyle.NORMAL) {
                // Keep vanilla's plain button, but let the adapter cap long button text.
                Component original = m_6035_();
                // The label is blanked while the superclass paints so its own text does not show
                // under the trimmed one; finally restores it even if painting throws.
                m_93666_(Component.m_237119_());
                try {
                    super.m_87963_(graphics, mouseX, mouseY, delta);
                } finally {
                    m_93666_(original);
                }
                drawLabel(graphics, this, margin, f_93623_ ? 0xffffffff : 0xffa0a0a0);
                return;
            }
            // Inactive buttons of every style share the same grey fill, and DIM uses it even while
            // active.
            int fill = switch (style) {
                case DANGER -> f_93623_ ? 0xff9d3030 : 0xff33333b;
                case CONFIRM -> f_93623_ ? 0xff247b42 : 0xff33333b;
                case SELECTED -> f_93623_ ? 0xff93602d : 0xff33333b;
                default -> 0xff33333b;
            };
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + m_5711_(), m_252907_() + m_93694_(), fill);
            // A hovered active button gets a white border; otherwise SELECTED keeps its own border
            // colour and the other styles share one.
            int border = m_198029_() && f_93623_ ? 0xffffffff
                    : style == UltraUiAccess.ButtonStyle.SELECTED ? 0xffffc266 : 0xff777780;
            graphics.m_280637_(m_252754_(), m_252907_(), m_5711_(), m_93694_(), border);
            // DIM labels stay grey even while the button is active.
            drawLabel(graphics, this, margin, f_93623_ && style != UltraUiAccess.ButtonStyle.DIM ? 0xffffffff : 0xffa0a0a0);
        }
    }

    /**
     * Returns null when the provider is missing or any reflective step fails, so callers need
     * their own fallback. Row height is passed as 24 and the selection callback ignores its index.
     */
    public static AbstractWidget list(int x, int y, int width, int height, List<String> rows, Object theme) {
        if (!isAvailable()) return null;
        try {
            Class<?> type = Class.forName("com.dmzultra.client.ui.UltraList");
            Class<?> rowType = Class.forName("com.dmzultra.client.ui.UltraList$Row");
            Object list = type.getConstructor(int.class, int.class, int.class, int.class, int.class,
                    IntConsumer.class).newInstance(x, y, width, height, 24, (IntConsumer) ignored -> { });
            Constructor<?> rowConstructor = rowType.getConstructor(Component.class, Component.class,
                    int.class, boolean.class);
            ArrayList<Object> providerRows = new ArrayList<>();
            // A null row list yields an empty list; each row is plain text with an empty second
            // component, a fixed colour and false.
            for (String row : rows == null ? List.<String>of() : rows) {
                providerRows.add(rowConstructor.newInstance(Component.m_237113_(row), Component.m_237119_(),
                        0xffe8e8e8, false));
            }
            type.getMethod("setRows", List.class).invoke(list, providerRows);
            return new NativeList(x, y, width, height, list, theme, type);
        } catch (ReflectiveOperationException | LinkageError problem) {
            report("list", problem);
            return null;
        }
    }

    /**
     * Returns false when the provider is missing, the name is unknown or the call throws, letting
     * callers draw their own version. values must match the parameters after graphics and any
     * theme slot, for example draw("bar", g, theme, x, y, w, h, 0.5f, colour) passes those six
     * values to bar.
     */
    public static boolean draw(String drawingName, GuiGraphics graphics, Object theme, Object... values) {
        if (!isAvailable()) return false;
        // Kai themes use the theme-less pane and plate drawings.
        if (theme instanceof PaletteTheme) {
            if (drawingName.equals("panel")) drawingName = "kaiPanel";
            else if (drawingName.equals("plate")) drawingName = "kaiPlate";
        }
        Method drawing = drawings.get(drawingName);
        if (drawing == null) return false;
        // The theme is inserted only when the second parameter is the provider theme type, which
        // holds for panel, plate and titlePlate but not for the Kai aliases, bar, chip or shape.
        boolean wantsTheme = drawing.getParameterTypes().length > 1
                && drawing.getParameterTypes()[1] == themeClass;
        Object[] arguments = new Object[values.length + (wantsTheme ? 2 : 1)];
        arguments[0] = graphics;
        if (wantsTheme) arguments[1] = baseTheme(theme);
        System.arraycopy(values, 0, arguments, wantsTheme ? 2 : 1, values.length);
        try {
            // invoke wraps reflective failures in IllegalStateException, which the catch below
            // reports under the drawing's name.
            themed(theme, () -> invoke(drawing, null, arguments));
            return true;
        } catch (RuntimeException | LinkageError problem) {
            report(drawingName, problem);
            return false;
        }
    }

    /**
     * Without the provider the drawing runs bare. Otherwise the palette is pushed before the theme
     * changes, so the pop in finally restores it even when the drawing throws.
     */
    public static void themed(Object theme, Runnable drawing) {
        if (!isAvailable()) {
            drawing.run();
            return;
        }
        invoke(pushPalette, null);
        try {
            invoke(setTheme, null, baseTheme(theme));
            if (theme instanceof PaletteTheme palette) {
                invoke(setColours, null, palette.accent, palette.secondary);
            }
            drawing.run();
        } finally {
            invoke(popPalette, null);
        }
    }

    /**
     * Turns checked reflective exceptions into an unchecked one so calls fit inside a Runnable;
     * exceptions thrown by the target itself arrive wrapped in InvocationTargetException.
     */
    private static Object invoke(Method method, Object target, Object... arguments) {
        try {
            return method.invoke(target, arguments);
        } catch (ReflectiveOperationException problem) {
            throw new IllegalStateException("Ultra UI call: " + method.getName(), problem);
        }
    }

    private static void report(String part, Throwable problem) {
        if (reported.add(part)) {
            UltraUiBridge.LOGGER.warn("[kaipath] Native Ultra UI {} unavailable: {}", part, problem.toString());
        }
    }

    /** Wraps a provider button and applies its theme while painting. */
    private static final class ThemedButton extends AbstractWidget {
        private final AbstractWidget button;
        private final Object theme;
        private final int margin;
        /**
         * Copies the inner button's bounds and label so the wrapper lays out and hit-tests like
         * it.
         */
        private ThemedButton(AbstractWidget button, Object theme, int margin) {
            super(button.m_252754_(), button.m_252907_(), button.m_5711_(), button.m_93694_(), button.m_6035_());
            this.button = button;
            this.theme = theme;
            this.margin = margin;
        }
        /**
         * Copies the wrapper's position, size, label, active, visible and focus state into the
         * inner button, since screens move and toggle only the wrapper; it runs before every
         * paint, click and key event.
         */
        private void sync() {
            button.m_252865_(m_252754_());
            button.m_253211_(m_252907_());
            button.m_93674_(m_5711_());
            button.setHeight(m_93694_());
            button.m_93666_(m_6035_());
            button.f_93623_ = f_93623_;
            button.f_93624_ = f_93624_;
            button.m_93692_(m_93696_());
        }
        @Override protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
            sync();
            // A negative margin lets the provider button draw its own label.
            if (margin < 0) {
                themed(theme, () -> button.m_88315_(graphics, mouseX, mouseY, delta));
                return;
            }
            Component original = button.m_6035_();
            button.m_93666_(Component.m_237119_());
            try {
                themed(theme, () -> button.m_88315_(graphics, mouseX, mouseY, delta));
            } finally {
                button.m_93666_(original);
            }
            drawLabel(graphics, this, margin, f_93623_ ? 0xffffffff : 0xffa0a0a0);
        }
        /**
         * After syncing, the inner button decides whether the click or key is handled.
         */
        @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
            sync(); return this.button.m_6375_(mouseX, mouseY, button);
        }
        @Override public boolean m_7933_(int key, int scan, int modifiers) {
            sync(); return button.m_7933_(key, scan, modifiers);
        }
        @Override protected void m_168797_(NarrationElementOutput output) { m_168802_(output); }
    }

    /** Wraps a provider row list as a vanilla widget. */
    private static final class NativeList extends AbstractWidget {
        private final Object list;
        private final Object theme;
        private final Method render;
        private final Method click;
        private final Method scroll;
        /**
         * Looking the three methods up here makes a list type that lacks them fail inside list's
         * catch, which then returns null.
         */
        private NativeList(int x, int y, int width, int height, Object list, Object theme, Class<?> type)
                throws NoSuchMethodException {
            super(x, y, width, height, Component.m_237113_("Ultra list"));
            this.list = list;
            this.theme = theme;
            this.render = type.getMethod("render", GuiGraphics.class, int.class, int.class);
            this.click = type.getMethod("click", double.class, double.class);
            this.scroll = type.getMethod("scroll", double.class, double.class, double.class);
        }
        @Override protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
            themed(theme, () -> invoke(render, list, graphics, mouseX, mouseY));
        }
        /**
         * Only left clicks on an active, visible list reach the provider, and its Boolean result
         * is unboxed directly.
         */
        @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
            return f_93623_ && f_93624_ && button == 0
                    && (Boolean) invoke(click, list, mouseX, mouseY);
        }
        /**
         * Scrolling likewise reaches the provider only while the list is active and visible.
         */
        @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
            return f_93623_ && f_93624_ && (Boolean) invoke(scroll, list, mouseX, mouseY, delta);
        }
        @Override protected void m_168797_(NarrationElementOutput output) {
            output.m_169146_(NarratedElementType.TITLE, m_6035_());
        }
    }
}
