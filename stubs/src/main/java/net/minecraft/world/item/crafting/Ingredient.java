// Stand-in for net.minecraft.world.item.crafting.Ingredient (Minecraft 1.21.1): a set of accepted items (no tags).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient implements Predicate<ItemStack> {
    // JSON: {"item": "ns:id"} or a list of those.
    public static final Codec<Ingredient> CODEC = Codec.of(Ingredient::toJson, Ingredient::fromJson);
    public static final Codec<Ingredient> CODEC_NONEMPTY = CODEC.validate(ingredient -> !ingredient.isEmpty(),
            ingredient -> "Item array cannot be empty, at least one item must be defined");
    /**
     * The wire form is a count followed by item ids, unlike vanilla, which sends the matching item
     * stacks.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buffer, ingredient) -> {
                buffer.writeVarInt(ingredient.items.size());
                ingredient.items.forEach(item -> buffer.writeResourceLocation(BuiltInRegistries.ITEM.getKey(item)));
            },
            buffer -> {
                List<Item> items = new ArrayList<>();
                for (int i = buffer.readVarInt(); i > 0; i--) items.add(BuiltInRegistries.ITEM.get(buffer.readResourceLocation()));
                return new Ingredient(items);
            });

    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = List.copyOf(items);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        return isEmpty() ? stack.isEmpty() : items.contains(stack.getItem());
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    private static JsonElement toJson(Ingredient ingredient) {
        JsonArray array = new JsonArray();
        for (Item item : ingredient.items) {
            JsonObject entry = new JsonObject();
            entry.addProperty("item", BuiltInRegistries.ITEM.getKey(item).toString());
            array.add(entry);
        }
        return array.size() == 1 ? array.get(0) : array;
    }

    private static Ingredient fromJson(JsonElement json) {
        List<Item> items = new ArrayList<>();
        for (JsonElement element : json.isJsonArray() ? json.getAsJsonArray() : List.of(json)) {
            ResourceLocation id = ResourceLocation.parse(element.getAsJsonObject().get("item").getAsString());
            // An unknown id throws here, where vanilla's codec returns a decode error instead.
            if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("Unknown item: " + id);
            items.add(BuiltInRegistries.ITEM.get(id));
        }
        return new Ingredient(items);
    }
}
