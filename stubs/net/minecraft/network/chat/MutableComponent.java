// Stand-in for Minecraft's MutableComponent: a literal or a translation key with its arguments, a
// style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    /** The loaded language file, key to text; the stand-in server fills it. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();
    private static final Pattern PLACE = Pattern.compile("%(?:(\\d+)\\$)?s|%%");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object... args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.m_131140_(format);
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Style getStyle() {
        return style;
    }

    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : translate());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    /** Fills %s and %1$s with the arguments, a Component by its own text; an unknown key stays the key. */
    private String translate() {
        String format = LANGUAGE.get(key);
        if (format == null) return key;
        Matcher place = PLACE.matcher(format);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (place.find()) {
            String value = "%";
            if (!place.group().equals("%%")) {
                int index = place.group(1) != null ? Integer.parseInt(place.group(1)) - 1 : next++;
                Object arg = index < args.length ? args[index] : "";
                value = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            place.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        place.appendTail(out);
        return out.toString();
    }
}
