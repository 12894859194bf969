// Stand-in for Minecraft's chat Component: literal text, or a translation key resolved from the
// assets/<namespace>/lang/en_us.json files on the class path, with its arguments filled in.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Component {

    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static final Map<String, Map<String, String>> LANG_BY_NAMESPACE = new ConcurrentHashMap<>();

    private final String literal;
    private final String key;
    private final Object[] args;

    private Component(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    /** The text as a player would read it; an unknown key stays as it is. */
    public String getString() {
        if (literal != null) return literal;
        String pattern = lookup(key);
        if (pattern == null) return key;
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if (m.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = index < args.length ? args[index] : "";
                replacement = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    @Override
    public String toString() { return getString(); }

    /** Tries each dot-separated part of the key as the namespace whose lang file may hold it. */
    private static String lookup(String key) {
        // Minecraft resolves every key from one language table built from all loaded namespaces;
        // this stub tries each dot part of the key as a namespace in turn, so for a.b.c it tries
        // assets/a, then assets/b, then assets/c lang files, and finds nothing when no part names
        // the file holding the key.
        for (String namespace : key.split("\\.")) {
            String value = LANG_BY_NAMESPACE.computeIfAbsent(namespace, Component::load).get(key);
            if (value != null) return value;
        }
        return null;
    }

    private static Map<String, String> load(String namespace) {
        String path = "assets/" + namespace + "/lang/en_us.json";
        try (InputStream in = Component.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return Map.of();
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<HashMap<String, String>>() {}.getType());
        } catch (IOException e) {
            return Map.of();
        }
    }
}
