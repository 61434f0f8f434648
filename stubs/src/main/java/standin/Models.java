// Stand-in for vanilla's model loading (ModelManager, ModelBakery, BlockModel, FaceBakery): blockstate JSON to quads.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.client.event.ModelEvent;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Turns blockstate and model JSON from the system class path into quads for every state of each
 * registered block that has a blockstates file. Each state is matched against its variant or
 * multipart entries, and each chosen (model, x, y) part is baked once from its parent chain. Each
 * list of parts is merged once into a shared model. Models that mods register through
 * RegisterAdditional are added, ModifyBakingResult lets mods change the map, and the result is
 * installed in the block model shaper's cache.
 */
public final class Models {
    private final Map<Part, Baked> parts = new HashMap<>();
    private final Map<List<Part>, Baked> models = new HashMap<>();

    private Models() {
    }

    /** One model of a blockstate entry, turned by the variant's x and y rotation. */
    private record Part(ResourceLocation model, int x, int y) {
    }

    /** Vanilla's SimpleBakedModel: quads without a cull face, and quads by cull face. */
    private record Baked(List<BakedQuad> unculled, Map<Direction, List<BakedQuad>> culled) implements BakedModel {
        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
            return side == null ? unculled : culled.getOrDefault(side, List.of());
        }
    }

    /** Bakes all models, lets the mods change the result, and hands it to the block renderer. */
    public static void bake() {
        Models bakery = new Models();
        Map<ModelResourceLocation, BakedModel> result = new HashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            JsonObject definition = json(id.withPrefix("blockstates/"));
            if (definition == null) continue;
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                result.put(BlockModelShaper.stateToModelLocation(state), bakery.bakeState(definition, state));
            }
        }
        for (ModelResourceLocation location : Loader.post(new ModelEvent.RegisterAdditional()).models) {
            Part part = new Part(location.id(), 0, 0);
            result.put(location, bakery.models.computeIfAbsent(List.of(part), bakery::bakeParts));
        }
        Loader.post(new ModelEvent.ModifyBakingResult(result));
        Map<BlockState, BakedModel> byState = new HashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                BakedModel model = result.get(BlockModelShaper.stateToModelLocation(state));
                if (model != null) byState.put(state, model);
            }
        }
        Minecraft.getInstance().getBlockRenderer().getBlockModelShaper().replaceCache(byState);
    }

    private BakedModel bakeState(JsonObject definition, BlockState state) {
        List<Part> chosen = new ArrayList<>();
        if (definition.has("variants")) {
            for (Map.Entry<String, JsonElement> variant : definition.getAsJsonObject("variants").entrySet()) {
                if (variantMatches(variant.getKey(), state)) {
                    chosen.add(part(variant.getValue()));
                    break;
                }
            }
            // A state with no matching variant throws here, and so does a missing model file in
            // bakePart; vanilla instead logs the problem and uses its missing model.
            if (chosen.isEmpty()) throw new IllegalStateException("No variant for " + state);
        } else {
            for (JsonElement element : definition.getAsJsonArray("multipart")) {
                JsonObject entry = element.getAsJsonObject();
                if (!entry.has("when") || matches(entry.getAsJsonObject("when"), state)) {
                    chosen.add(part(entry.get("apply")));
                }
            }
        }
        return models.computeIfAbsent(chosen, this::bakeParts);
    }

    private static boolean variantMatches(String key, BlockState state) {
        if (key.isEmpty()) return true;
        for (String pair : key.split(",")) {
            String[] nameValue = pair.split("=");
            if (!value(state, nameValue[0]).equals(nameValue[1])) return false;
        }
        return true;
    }

    private static boolean matches(JsonObject when, BlockState state) {
        if (when.has("OR") || when.has("AND")) {
            boolean or = when.has("OR");
            for (JsonElement term : when.getAsJsonArray(or ? "OR" : "AND")) {
                if (matches(term.getAsJsonObject(), state) == or) return or;
            }
            return !or;
        }
        for (Map.Entry<String, JsonElement> condition : when.entrySet()) {
            if (!List.of(condition.getValue().getAsString().split("\\|")).contains(value(state, condition.getKey()))) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String value(BlockState state, String name) {
        Property property = state.getBlock().getStateDefinition().getProperty(name);
        if (property == null) throw new IllegalStateException("No property " + name + " on " + state);
        return property.getName(state.getValue(property));
    }

    // A weighted list of models: the stand-in always takes the first.
    private static Part part(JsonElement apply) {
        JsonObject model = (apply.isJsonArray() ? apply.getAsJsonArray().get(0) : apply).getAsJsonObject();
        // Only model, x and y are read, so a variant's uvlock is ignored; vanilla honours it by
        // keeping textures aligned to the world when the model is rotated.
        return new Part(ResourceLocation.parse(model.get("model").getAsString()),
                model.has("x") ? model.get("x").getAsInt() : 0, model.has("y") ? model.get("y").getAsInt() : 0);
    }

    private Baked bakeParts(List<Part> chosen) {
        List<BakedQuad> unculled = new ArrayList<>();
        Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
        for (Part part : chosen) {
            Baked baked = parts.computeIfAbsent(part, Models::bakePart);
            unculled.addAll(baked.unculled());
            baked.culled().forEach((side, quads) ->
                    culled.computeIfAbsent(side, key -> new ArrayList<>()).addAll(quads));
        }
        return new Baked(List.copyOf(unculled), culled);
    }

    /** Reads the model's parent chain: the nearest elements, the textures merged child over parent. */
    private static Baked bakePart(Part part) {
        Map<String, String> textures = new HashMap<>();
        JsonArray elements = null;
        Boolean ambientOcclusion = null;
        for (ResourceLocation id = part.model(); id != null; ) {
            JsonObject model = json(id.withPrefix("models/"));
            if (model == null) throw new IllegalStateException("Missing model " + id);
            if (model.has("textures")) {
                for (Map.Entry<String, JsonElement> texture : model.getAsJsonObject("textures").entrySet()) {
                    textures.putIfAbsent(texture.getKey(), texture.getValue().getAsString());
                }
            }
            if (elements == null && model.has("elements")) elements = model.getAsJsonArray("elements");
            if (ambientOcclusion == null && model.has("ambientocclusion")) {
                ambientOcclusion = model.get("ambientocclusion").getAsBoolean();
            }
            id = model.has("parent") ? ResourceLocation.parse(model.get("parent").getAsString()) : null;
        }
        // Vanilla's variant rotation: x first, then y, both clockwise looking down their axis, about the block centre.
        Matrix4f rotation = new Matrix4f().translation(0.5F, 0.5F, 0.5F)
                .rotateY((float) Math.toRadians(-part.y())).rotateX((float) Math.toRadians(-part.x()))
                .translate(-0.5F, -0.5F, -0.5F);
        List<BakedQuad> unculled = new ArrayList<>();
        Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
        for (JsonElement element : elements == null ? new JsonArray() : elements) {
            // Only from, to, shade and faces are read from an element, so an element's own
            // rotation block is ignored; vanilla tilts the box about that rotation's origin.
            JsonObject box = element.getAsJsonObject();
            float[] from = floats(box.getAsJsonArray("from"));
            float[] to = floats(box.getAsJsonArray("to"));
            boolean shade = !box.has("shade") || box.get("shade").getAsBoolean();
            for (Map.Entry<String, JsonElement> entry : box.getAsJsonObject("faces").entrySet()) {
                Direction face = Direction.byName(entry.getKey());
                JsonObject faceJson = entry.getValue().getAsJsonObject();
                float[] uv = faceJson.has("uv") ? floats(faceJson.getAsJsonArray("uv")) : defaultUv(face, from, to);
                int uvShift = faceJson.has("rotation") ? faceJson.get("rotation").getAsInt() / 90 : 0;
                Direction facing = turn(rotation, face);
                BakedQuad quad = new BakedQuad(vertices(face, facing, from, to, uv, uvShift, rotation),
                        faceJson.has("tintindex") ? faceJson.get("tintindex").getAsInt() : -1, facing,
                        new TextureAtlasSprite(texture(textures, faceJson.get("texture").getAsString())),
                        shade, ambientOcclusion != Boolean.FALSE);
                if (faceJson.has("cullface")) {
                    culled.computeIfAbsent(turn(rotation, Direction.byName(faceJson.get("cullface").getAsString())),
                            side -> new ArrayList<>()).add(quad);
                } else {
                    unculled.add(quad);
                }
            }
        }
        return new Baked(unculled, culled);
    }

    private static ResourceLocation texture(Map<String, String> textures, String reference) {
        for (int depth = 0; reference.startsWith("#") && depth < 16; depth++) {
            String target = textures.get(reference.substring(1));
            if (target == null) throw new IllegalStateException("Unbound texture " + reference);
            reference = target;
        }
        return ResourceLocation.parse(reference);
    }

    // Vanilla's FaceInfo corner order (counter-clockwise seen from outside) and BlockFaceUV corners; 8 ints a vertex.
    private static int[] vertices(Direction face, Direction facing, float[] from, float[] to, float[] uv, int uvShift,
                                  Matrix4f rotation) {
        String corners = switch (face) {
            case DOWN -> "xyZ xyz Xyz XyZ";
            case UP -> "xYz xYZ XYZ XYz";
            case NORTH -> "XYz Xyz xyz xYz";
            case SOUTH -> "xYZ xyZ XyZ XYZ";
            case WEST -> "xYz xyz xyZ xYZ";
            case EAST -> "XYZ XyZ Xyz XYz";
        };
        int normal = (((byte) (facing.getStepX() * 127)) & 0xFF) | ((((byte) (facing.getStepY() * 127)) & 0xFF) << 8)
                | ((((byte) (facing.getStepZ() * 127)) & 0xFF) << 16);
        int[] vertices = new int[32];
        for (int vertex = 0; vertex < 4; vertex++) {
            float[] corner = new float[3];
            for (int axis = 0; axis < 3; axis++) {
                // Lower case takes the element's "from", upper case its "to".
                corner[axis] = (Character.isLowerCase(corners.charAt(vertex * 4 + axis)) ? from[axis] : to[axis]) / 16F;
            }
            Vector3f position = rotation.transformPosition(new Vector3f(corner[0], corner[1], corner[2]));
            int shifted = (vertex + uvShift) % 4;
            int offset = vertex * 8;
            vertices[offset] = Float.floatToRawIntBits(position.x);
            vertices[offset + 1] = Float.floatToRawIntBits(position.y);
            vertices[offset + 2] = Float.floatToRawIntBits(position.z);
            vertices[offset + 3] = -1;
            vertices[offset + 4] = Float.floatToRawIntBits(uv[shifted < 2 ? 0 : 2] / 16F);
            vertices[offset + 5] = Float.floatToRawIntBits(uv[shifted == 0 || shifted == 3 ? 1 : 3] / 16F);
            vertices[offset + 7] = normal;
        }
        return vertices;
    }

    private static float[] defaultUv(Direction face, float[] from, float[] to) {
        return switch (face) {
            case DOWN -> new float[]{from[0], 16 - to[2], to[0], 16 - from[2]};
            case UP -> new float[]{from[0], from[2], to[0], to[2]};
            case NORTH -> new float[]{16 - to[0], 16 - to[1], 16 - from[0], 16 - from[1]};
            case SOUTH -> new float[]{from[0], 16 - to[1], to[0], 16 - from[1]};
            case WEST -> new float[]{from[2], 16 - to[1], to[2], 16 - from[1]};
            case EAST -> new float[]{16 - to[2], 16 - to[1], 16 - from[2], 16 - from[1]};
        };
    }

    private static Direction turn(Matrix4f rotation, Direction direction) {
        Vector3f normal = rotation.transformDirection(
                new Vector3f(direction.getStepX(), direction.getStepY(), direction.getStepZ()));
        return Direction.getNearest(normal.x, normal.y, normal.z);
    }

    private static float[] floats(JsonArray array) {
        float[] values = new float[array.size()];
        for (int i = 0; i < values.length; i++) values[i] = array.get(i).getAsFloat();
        return values;
    }

    /** assets/<namespace>/<path>.json from the class path, or null. Stand-in files may start with a // comment. */
    private static JsonObject json(ResourceLocation location) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath() + ".json";
        try (InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
            if (in == null) return null;
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException exception) {
            throw new IllegalStateException(path, exception);
        }
    }
}
