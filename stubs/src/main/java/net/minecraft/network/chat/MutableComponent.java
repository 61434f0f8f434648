// Stand-in for net.minecraft.network.chat.MutableComponent (Minecraft 1.21.1): text or a translation key with args, a colour and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Integer color;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withColor(int rgb) {
        color = rgb;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(key == null ? text : translated());
        for (Component sibling : siblings) b.append(sibling.getString());
        return b.toString();
    }

    // As vanilla's TranslatableContents: the current language's pattern, its %s / %1$s filled with the args.
    private String translated() {
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        String pattern = Language.getInstance().getOrDefault(key);
        try {
            // String.format accepts any Java specifier, such as %d; vanilla handles only %s, %n$s
            // and %% and shows the raw pattern for anything else.
            return String.format(pattern, shown);
        } catch (java.util.IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && java.util.Objects.equals(text, c.text) && java.util.Objects.equals(key, c.key)
                && Arrays.deepEquals(args, c.args) && siblings.equals(c.siblings) && java.util.Objects.equals(color, c.color);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(text, key, Arrays.deepHashCode(args), siblings, color);
    }

    @Override
    public String toString() {
        return key == null ? "literal{" + text + "}" + siblings : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}" + siblings;
    }
}
