// Stand-in backend for tests (not part of the app): a lenient reader of the filter / orchestrate / sort
// query values the app sends ({key:value, $and:[...], $ne ...}, unquoted, with stray ")" and unbalanced braces),
// and the matching and sorting the stand-in applies with them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Query {
    private final String s;
    private int i;

    private Query(String s) { this.s = s; }

    /** Parses a value tolerantly; never throws (unreadable text gives an empty object). */
    static JsonElement parse(String text) {
        if (text == null || text.isBlank()) return new JsonObject();
        try {
            JsonElement e = new Query(text).value();
            return e == null ? new JsonObject() : e;
        } catch (RuntimeException ex) {
            return new JsonObject();
        }
    }

    static JsonObject parseObject(String text) {
        JsonElement e = parse(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private void skip() {
        while (i < s.length() && (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ')' || s.charAt(i) == '(')) i++;
    }

    private JsonElement value() {
        skip();
        if (i >= s.length()) return JsonNull.INSTANCE;
        char c = s.charAt(i);
        if (c == '{') { i++; return object(); }
        if (c == '[') { i++; return array(); }
        if (c == '"' || c == '\'') return new JsonPrimitive(quoted());
        String t = bare();
        if (t.equals("true") || t.equals("false")) return new JsonPrimitive(Boolean.parseBoolean(t));
        if (t.equals("null")) return JsonNull.INSTANCE;
        return new JsonPrimitive(t);
    }

    private JsonObject object() {
        JsonObject o = new JsonObject();
        while (true) {
            skip();
            while (i < s.length() && s.charAt(i) == ',') { i++; skip(); }
            if (i >= s.length()) return o;
            char c = s.charAt(i);
            if (c == '}') { i++; return o; }
            if (c == ']') { i++; continue; }
            String key = (c == '"' || c == '\'') ? quoted() : bare();
            skip();
            if (i < s.length() && (s.charAt(i) == ':' || s.charAt(i) == '=')) {
                i++;
                o.add(key, value());
            } else if (!key.isEmpty()) {
                o.add(key, JsonNull.INSTANCE);
            } else {
                i++; // an unexpected character: step over it
            }
        }
    }

    private JsonArray array() {
        JsonArray a = new JsonArray();
        while (true) {
            skip();
            while (i < s.length() && s.charAt(i) == ',') { i++; skip(); }
            if (i >= s.length()) return a;
            char c = s.charAt(i);
            if (c == ']') { i++; return a; }
            if (c == '}') { i++; continue; }
            a.add(value());
        }
    }

    private String quoted() {
        char q = s.charAt(i++);
        StringBuilder b = new StringBuilder();
        while (i < s.length() && s.charAt(i) != q) {
            char c = s.charAt(i++);
            if (c == '\\' && i < s.length()) c = s.charAt(i++);
            b.append(c);
        }
        i++;
        return b.toString();
    }

    private String bare() {
        int st = i;
        while (i < s.length() && ",:=}]){[".indexOf(s.charAt(i)) < 0) i++;
        return s.substring(st, i).trim();
    }

    // ------------------------------------------------------------------ matching

    /** What a condition is matched against: the item's fields and its related items. */
    interface Subject {
        JsonObject fields();
        List<? extends Subject> related(String relation);
    }

    static boolean matches(JsonElement cond, Subject n) {
        if (cond == null || cond.isJsonNull()) return true;
        if (cond.isJsonArray()) {
            for (JsonElement c : cond.getAsJsonArray()) if (!matches(c, n)) return false;
            return true;
        }
        if (!cond.isJsonObject()) return true;
        for (Map.Entry<String, JsonElement> e : cond.getAsJsonObject().entrySet()) {
            String k = e.getKey();
            JsonElement v = e.getValue();
            boolean ok;
            switch (k) {
                case "$and": ok = all(v, n); break;
                case "$or": ok = any(v, n); break;
                case "$nor": ok = !any(v, n) || (v.isJsonArray() && v.getAsJsonArray().isEmpty()); break;
                case "$not": ok = !matches(v, n); break;
                case "object": ok = matches(v, n); break;
                case "relations": ok = relations(v, n); break;
                case "tree": case "sort": case "rel_data": case "fields": case "treefilter": ok = true; break;
                default: ok = field(n.fields().get(k), v);
            }
            if (!ok) return false;
        }
        return true;
    }

    private static boolean all(JsonElement v, Subject n) {
        if (!v.isJsonArray()) return matches(v, n);
        for (JsonElement c : v.getAsJsonArray()) if (!matches(c, n)) return false;
        return true;
    }

    private static boolean any(JsonElement v, Subject n) {
        if (!v.isJsonArray()) return matches(v, n);
        if (v.getAsJsonArray().isEmpty()) return true;
        for (JsonElement c : v.getAsJsonArray()) if (matches(c, n)) return true;
        return false;
    }

    private static boolean relations(JsonElement v, Subject n) {
        if (!v.isJsonObject()) return true;
        for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) {
            List<? extends Subject> rel = n.related(e.getKey());
            JsonElement c = e.getValue();
            boolean empty = c == null || c.isJsonNull() || (c.isJsonObject() && c.getAsJsonObject().size() == 0);
            if (empty) { if (rel.isEmpty()) return false; continue; }
            boolean hit = false;
            for (Subject r : rel) if (matches(c, r)) { hit = true; break; }
            if (!hit) return false;
        }
        return true;
    }

    private static boolean field(JsonElement actual, JsonElement cond) {
        if (cond == null || cond.isJsonNull()) return actual == null || actual.isJsonNull();
        if (cond.isJsonArray()) {
            JsonArray a = cond.getAsJsonArray();
            if (a.isEmpty()) return true; // an empty choice list does not narrow the result
            for (JsonElement c : a) if (eq(actual, c)) return true;
            return false;
        }
        if (cond.isJsonObject()) {
            JsonObject o = cond.getAsJsonObject();
            boolean operators = false;
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (!e.getKey().startsWith("$")) continue;
                operators = true;
                JsonElement v = e.getValue();
                boolean ok;
                switch (e.getKey()) {
                    case "$eq": ok = eq(actual, v); break;
                    case "$ne": ok = !eq(actual, v); break;
                    case "$in": ok = v.isJsonArray() ? inList(actual, v.getAsJsonArray()) : eq(actual, v); break;
                    case "$nin": ok = v.isJsonArray() ? !inList(actual, v.getAsJsonArray()) : !eq(actual, v); break;
                    case "$gt": ok = cmp(actual, v) > 0; break;
                    case "$gte": ok = cmp(actual, v) >= 0; break;
                    case "$lt": ok = cmp(actual, v) < 0 && present(actual); break;
                    case "$lte": ok = cmp(actual, v) <= 0 && present(actual); break;
                    case "$exists": ok = present(actual) == !"false".equals(str(v)); break;
                    case "$regex": ok = present(actual) && java.util.regex.Pattern.compile(str(v),
                            java.util.regex.Pattern.CASE_INSENSITIVE).matcher(str(actual)).find(); break;
                    case "$not": ok = !field(actual, v); break;
                    default: ok = true;
                }
                if (!ok) return false;
            }
            return operators || o.size() == 0 || (actual != null && actual.isJsonObject() && matchesObject(actual.getAsJsonObject(), o));
        }
        return eq(actual, cond);
    }

    private static boolean matchesObject(JsonObject actual, JsonObject cond) {
        for (Map.Entry<String, JsonElement> e : cond.entrySet()) if (!field(actual.get(e.getKey()), e.getValue())) return false;
        return true;
    }

    private static boolean inList(JsonElement actual, JsonArray list) {
        for (JsonElement c : list) if (eq(actual, c)) return true;
        return false;
    }

    static boolean present(JsonElement e) { return e != null && !e.isJsonNull(); }

    static String str(JsonElement e) {
        if (!present(e)) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean eq(JsonElement actual, JsonElement c) {
        if (actual != null && actual.isJsonArray()) {
            for (JsonElement a : actual.getAsJsonArray()) if (eq(a, c)) return true;
            return false;
        }
        String a = str(actual), b = str(c);
        if (a == null || b == null) return a == null && (b == null || b.equals("null"));
        if (a.equals(b)) return true;
        Double x = num(a), y = num(b);
        return x != null && y != null && x.doubleValue() == y.doubleValue();
    }

    private static Double num(String t) {
        try { return t == null ? null : Double.valueOf(t); } catch (NumberFormatException e) { return null; }
    }

    /** Numbers compare as numbers, everything else (ISO dates included) as text; absent sorts first. */
    static int cmp(JsonElement a, JsonElement b) {
        String x = str(a), y = str(b);
        if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
        Double p = num(x), q = num(y);
        if (p != null && q != null) return Double.compare(p, q);
        return x.compareToIgnoreCase(y);
    }

    // ------------------------------------------------------------------ sorting

    /** sort value {property:x, order:asc|desc} (or an array of them); unknown shapes leave the order. */
    static <T extends Subject> List<T> sort(List<T> items, JsonElement sort) {
        List<T> out = new ArrayList<>(items);
        if (sort == null || sort.isJsonNull()) return out;
        List<JsonObject> keys = new ArrayList<>();
        if (sort.isJsonObject()) keys.add(sort.getAsJsonObject());
        else if (sort.isJsonArray()) for (JsonElement e : sort.getAsJsonArray()) if (e.isJsonObject()) keys.add(e.getAsJsonObject());
        Comparator<T> c = null;
        for (JsonObject k : keys) {
            String p = str(k.get("property"));
            if (p == null) continue;
            boolean desc = "desc".equalsIgnoreCase(str(k.get("order")));
            Comparator<T> one = (x, y) -> cmp(x.fields().get(p), y.fields().get(p));
            if (desc) one = one.reversed();
            c = c == null ? one : c.thenComparing(one);
        }
        if (c != null) out.sort(c);
        return out;
    }
}
