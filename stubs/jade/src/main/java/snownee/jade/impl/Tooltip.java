// Stand-in for Jade's Tooltip: the lines the providers added, each under the tag it was added with.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import snownee.jade.api.ITooltip;

public final class Tooltip implements ITooltip {
    private final List<Line> lines = new ArrayList<>();

    private record Line(Component component, ResourceLocation tag) {
    }

    @Override
    public void add(Component component, ResourceLocation tag) {
        lines.add(new Line(component, tag));
    }

    @Override
    public void remove(ResourceLocation tag) {
        lines.removeIf(line -> Objects.equals(line.tag(), tag));
    }

    public List<String> text() {
        return lines.stream().map(line -> line.component().getString()).toList();
    }
}
