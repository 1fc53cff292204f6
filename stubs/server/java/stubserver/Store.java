// Stand-in backend for tests (not part of the app): the in-memory data of the stand-in server, seeded from
// stubs/server/data.json. Every item is a node keyed by its self path (/tenant/projects/P/issues/I ...); a node
// holds its fields and, per relation name, the self paths of the related nodes (owned children or links).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

final class Store {
    /** Relations that hold one item; their value in an envelope is {object: item}. */
    static final Set<String> TO_ONE = Set.of("activerole", "fileinfo", "project", "user", "referencedataset");
    /** Names the app uses for a stored relation of another name. */
    static final Map<String, String> ALIAS = Map.of("associatedworkpackages", "planitems", "associateddocuments", "documents",
            "images", "files");
    /** type.relation -> the relation that links back from the target. */
    static final Map<String, String> INVERSE = Map.of("issues.planitems", "issues", "planitems.issues", "planitems",
            "planitems.predecessors", "successors", "planitems.successors", "predecessors",
            "issues.associatedtaggeditems", "issues", "taggeditems.issues", "associatedtaggeditems",
            "planitems.taggeditems", "planitems", "taggeditems.planitems", "taggeditems");
    static final String ROLLUP = "PlanItemDatesRollUp";

    final class Node implements Query.Subject {
        final String path;
        JsonObject obj;
        final LinkedHashMap<String, List<String>> rels = new LinkedHashMap<>();

        Node(String path, JsonObject obj) { this.path = path; this.obj = obj; }

        String type() {
            int a = path.lastIndexOf('/');
            int b = a > 0 ? path.lastIndexOf('/', a - 1) : -1;
            return b < 0 ? "tenant" : path.substring(b + 1, a);
        }

        String uid() { return Query.str(obj.get("uid")); }

        String get(String k) { return Query.str(obj.get(k)); }

        @Override public JsonObject fields() { return obj; }

        @Override public List<Node> related(String relation) { return Store.this.related(this, relation); }
    }

    /** Who asks: the signed-in user, the active role (header or stored) and its project. */
    static final class Ctx {
        Node user, role, project;
        boolean rollUp = true;
    }

    final Map<String, Node> nodes = new LinkedHashMap<>();
    final Map<String, String> byUid = new HashMap<>();
    final Map<String, List<String>> schema = new HashMap<>();
    final Map<String, String> linkDates = new HashMap<>();
    final JsonObject meta;
    final Map<String, String> optionNames = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<JsonObject> markups = new ArrayList<>();
    final JsonObject hosts;
    final JsonObject accounts;
    final JsonObject defaults;
    final Set<String> shallow = new LinkedHashSet<>();
    private final Path dir;

    Store(Path dataFile) throws IOException {
        dir = dataFile.toAbsolutePath().getParent();
        JsonObject d = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        hosts = d.getAsJsonObject("hosts");
        accounts = d.getAsJsonObject("accounts");
        if (d.has("shallow")) for (JsonElement x : d.getAsJsonArray("shallow")) shallow.add(x.getAsString());
        defaults = d.has("defaults") ? d.getAsJsonObject("defaults") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("relations").entrySet()) {
            List<String> l = new ArrayList<>();
            for (JsonElement x : e.getValue().getAsJsonArray()) l.add(x.getAsString());
            schema.put(e.getKey(), l);
        }
        meta = d.getAsJsonObject("meta");
        for (Map.Entry<String, JsonElement> e : meta.entrySet()) expandSame(e.getValue());
        indexOptions(meta);
        List<String[]> links = new ArrayList<>();
        load(d.getAsJsonObject("tenant"), "/tenant", links);
        for (String[] l : links) {
            String target = l[2].startsWith("@") ? byUid.get(l[2].substring(1)) : l[2];
            if (target == null || !nodes.containsKey(target)) throw new IllegalStateException("data.json: no item " + l[2]);
            link(nodes.get(l[0]), l[1], nodes.get(target), nodes.get(target).get("created_date"));
        }
        Ctx none = new Ctx();
        for (Node n : new ArrayList<>(nodes.values())) { fill(n, owner(n), none); derive(n); }
        if (d.has("markups")) for (JsonElement m : d.getAsJsonArray("markups")) markups.add(m.getAsJsonObject().deepCopy());
    }

    // ------------------------------------------------------------------ seeding

    private void load(JsonObject spec, String path, List<String[]> links) throws IOException {
        JsonObject o = spec.has("object") ? spec.getAsJsonObject("object").deepCopy() : new JsonObject();
        String type = new Node(path, o).type();
        if (!o.has("uid")) o.addProperty("uid", path.substring(path.lastIndexOf('/') + 1));
        for (Map.Entry<String, JsonElement> e : defaults.entrySet()) if (!o.has(e.getKey()) && !type.equals("tenant")) o.add(e.getKey(), e.getValue());
        Node n = new Node(path, o);
        put(n);
        for (Map.Entry<String, JsonElement> e : spec.entrySet()) {
            String k = e.getKey();
            if (k.equals("object")) continue;
            if (k.equals("file")) {
                byte[] b = Files.readAllBytes(dir.resolve("files").resolve(e.getValue().getAsString()));
                files.put(o.get("path").getAsString(), b);
                o.addProperty("size", b.length);
                continue;
            }
            n.rels.computeIfAbsent(k, x -> new ArrayList<>());
            for (JsonElement c : e.getValue().getAsJsonArray()) {
                if (c.isJsonPrimitive()) { links.add(new String[] {path, k, c.getAsString()}); continue; }
                JsonObject co = c.getAsJsonObject();
                String cu = co.has("object") && co.getAsJsonObject("object").has("uid")
                        ? co.getAsJsonObject("object").get("uid").getAsString() : UUID.randomUUID().toString();
                String cp = path + "/" + k + "/" + cu;
                if (!co.has("object")) co.add("object", new JsonObject());
                co.getAsJsonObject("object").addProperty("uid", cu);
                n.rels.get(k).add(cp);
                load(co, cp, links);
            }
        }
    }

    /** A property set given as the string "=name" is a copy of its sibling "name". */
    private static void expandSame(JsonElement e) {
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        for (Map.Entry<String, JsonElement> x : new ArrayList<>(o.entrySet())) {
            JsonElement v = x.getValue();
            if (v.isJsonPrimitive() && v.getAsString().startsWith("=") && o.has(v.getAsString().substring(1)))
                o.add(x.getKey(), o.get(v.getAsString().substring(1)).deepCopy());
            else expandSame(v);
        }
    }

    private void indexOptions(JsonElement e) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) indexOptions(x);
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        if (o.has("uid") && o.has("name") && o.get("name").isJsonPrimitive()) optionNames.put(o.get("uid").getAsString(), o.get("name").getAsString());
        for (Map.Entry<String, JsonElement> x : o.entrySet()) indexOptions(x.getValue());
    }

    private void put(Node n) {
        nodes.put(n.path, n);
        if (n.uid() != null) byUid.putIfAbsent(n.uid(), n.path);
    }

    // ------------------------------------------------------------------ reading

    Node byUid(String uid) {
        String p = uid == null ? null : byUid.get(uid);
        return p == null ? null : nodes.get(p);
    }

    Node owner(Node n) {
        int a = n.path.lastIndexOf('/');
        int b = a > 0 ? n.path.lastIndexOf('/', a - 1) : -1;
        return b <= 0 ? null : nodes.get(n.path.substring(0, b));
    }

    static String stored(String rel) { return ALIAS.getOrDefault(rel, rel); }

    boolean hasRelation(Node n, String rel) {
        List<String> s = schema.get(n.type());
        return (s != null && s.contains(rel)) || n.rels.containsKey(rel);
    }

    List<String> relationNames(Node n) {
        LinkedHashSet<String> s = new LinkedHashSet<>(schema.getOrDefault(n.type(), List.of()));
        s.addAll(n.rels.keySet());
        return new ArrayList<>(s);
    }

    List<Node> related(Node n, String rel) {
        switch (rel) {
            case "parent": {
                Node o = owner(n);
                return o != null && o.type().equals(n.type()) ? List.of(o) : List.of();
            }
            case "user": return one(byUid(n.get("recipient_uid")), "users");
            case "project":
                if (n.type().equals("roles")) return one(byUid(n.get("project_uid")), "projects");
                break;
            case "projectdocuments": return keep(stored(n, "documents"), x -> x.path.startsWith("/tenant/projects/"));
            case "tenantdocuments": return keep(stored(n, "documents"), x -> !x.path.startsWith("/tenant/projects/"));
            case "projectfolders": return keep(stored(n, "folders"), x -> x.path.startsWith("/tenant/projects/"));
            case "tenantfolders": return keep(stored(n, "folders"), x -> !x.path.startsWith("/tenant/projects/"));
            case "labour": return keep(stored(n, "resourceitems"), x -> "Labour".equalsIgnoreCase(x.get("base_classification_id")));
            case "materials": return keep(stored(n, "resourceitems"), x -> "Material".equalsIgnoreCase(x.get("base_classification_id")));
            case "users":
                if (n.type().equals("projects")) {
                    List<Node> out = new ArrayList<>();
                    for (Node u : stored(nodes.get("/tenant"), "users"))
                        if (!keep(stored(u, "roles"), r -> n.uid().equals(r.get("project_uid"))).isEmpty()) out.add(u);
                    return out;
                }
                break;
            case "projects":
                if (n.type().equals("users")) {
                    LinkedHashSet<Node> out = new LinkedHashSet<>();
                    for (Node r : stored(n, "roles")) out.addAll(one(byUid(r.get("project_uid")), "projects"));
                    return new ArrayList<>(out);
                }
                break;
            default:
        }
        return stored(n, stored(rel));
    }

    private static List<Node> one(Node n, String type) {
        return n != null && n.type().equals(type) ? List.of(n) : List.of();
    }

    private List<Node> stored(Node n, String rel) {
        List<Node> out = new ArrayList<>();
        for (String p : n.rels.getOrDefault(rel, List.of())) if (nodes.containsKey(p)) out.add(nodes.get(p));
        return out;
    }

    private static List<Node> keep(List<Node> l, Predicate<Node> p) {
        List<Node> out = new ArrayList<>();
        for (Node x : l) if (p.test(x)) out.add(x);
        return out;
    }

    /** treelist: the relation's items and, recursively, the same relation of each of them. */
    List<Node> flatten(Node n, String rel) {
        List<Node> out = new ArrayList<>();
        flatten(n, rel, out, new LinkedHashSet<>());
        return out;
    }

    private void flatten(Node n, String rel, List<Node> out, Set<String> seen) {
        for (Node c : related(n, rel)) {
            if (!seen.add(c.path)) continue;
            out.add(c);
            if (hasRelation(c, rel)) flatten(c, rel, out, seen);
        }
    }

    /**
     * Filter; with a tree relation a non-matching item still stays as a container when something below it
     * matches, unless the filter names its base_classification_id (then it has to match itself).
     */
    List<Node> filter(List<Node> l, JsonElement cond, String treeRel) {
        if (cond == null || cond.isJsonNull()) return l;
        Set<String> named = new LinkedHashSet<>();
        classifications(cond, named);
        List<Node> out = new ArrayList<>();
        for (Node x : l) if (keepInTree(x, cond, treeRel, named, new LinkedHashSet<>())) out.add(x);
        return out;
    }

    private static void classifications(JsonElement e, Set<String> out) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) classifications(x, out);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
            if (x.getKey().equals("base_classification_id") && x.getValue().isJsonPrimitive()) out.add(x.getValue().getAsString());
            else classifications(x.getValue(), out);
        }
    }

    private boolean keepInTree(Node x, JsonElement cond, String treeRel, Set<String> named, Set<String> seen) {
        if (Query.matches(cond, x)) return true;
        if (treeRel == null || named.contains(x.get("base_classification_id")) || !seen.add(x.path) || !hasRelation(x, treeRel)) return false;
        for (Node c : related(x, treeRel)) if (keepInTree(c, cond, treeRel, named, seen)) return true;
        return false;
    }

    // ------------------------------------------------------------------ paths

    /**
     * Result of walking a path: an item, a collection (owner + relation, or several owners after a treelist)
     * or a link path (owner/$rel/target).
     */
    static final class Res {
        Node item, owner;
        String rel, linkTarget;
        boolean flat;
        List<Node> list;
    }

    /** Walks /tenant/rel/uid/rel...; null when some step does not exist. "treelist={}" flattens a tree relation. */
    Res resolve(String path) {
        String[] seg = path.replaceAll("^/+", "").split("/");
        if (seg.length == 0 || !seg[0].equals("tenant")) return null;
        Res r = new Res();
        Node cur = nodes.get("/tenant");
        List<Node> many = null;
        r.item = cur;
        int i = 1;
        while (i < seg.length) {
            String rel = seg[i++];
            if (rel.startsWith("$")) {
                if (many != null) return null;
                r.owner = cur; r.rel = rel.substring(1); r.item = null;
                StringBuilder t = new StringBuilder();
                while (i < seg.length) t.append('/').append(seg[i++]);
                r.linkTarget = t.toString();
                return r;
            }
            List<Node> owners = many != null ? many : List.of(cur);
            boolean flat = i < seg.length && seg[i].startsWith("treelist");
            if (flat) i++;
            List<Node> list = new ArrayList<>();
            boolean known = owners.isEmpty();
            for (Node o : owners) {
                if (!hasRelation(o, rel)) continue;
                known = true;
                list.addAll(flat ? flatten(o, rel) : related(o, rel));
            }
            if (!known) return null;
            r.owner = many != null ? null : cur;
            r.rel = rel; r.flat = flat || many != null; r.list = list; r.item = null;
            many = null;
            if (TO_ONE.contains(rel) && !r.flat) {
                if (list.isEmpty()) return null;
                cur = list.get(0);
                if (i < seg.length && seg[i].equals(cur.uid())) i++;
                r.item = cur;
                continue;
            }
            if (i >= seg.length) return r;
            Node hit = null;
            for (Node x : list) if (seg[i].equals(x.uid())) { hit = x; break; }
            if (hit != null) { i++; cur = hit; r.item = hit; continue; }
            if (!r.flat) return null;
            many = list; // after a treelist the next segment is a relation of every listed item
        }
        return r;
    }

    List<Node> collection(Res r) { return r.list != null ? r.list : List.of(); }

    // ------------------------------------------------------------------ envelopes

    JsonObject envelope(Node n, String traversed, JsonObject orch, int depth, Node via) {
        JsonObject e = new JsonObject();
        JsonObject o = n.obj.deepCopy();
        if (via != null) {
            String d = linkDates.get(via.path + "|" + n.path);
            JsonObject on = new JsonObject();
            on.addProperty("created_date", d != null ? d : n.get("created_date"));
            o.add("_on_relation", on);
        }
        e.add("object", o);
        JsonObject links = new JsonObject();
        links.addProperty("self", n.path);
        links.addProperty("traversed", traversed);
        e.add("links", links);
        JsonObject rels = new JsonObject();
        JsonObject ors = orch != null && orch.has("relations") && orch.get("relations").isJsonObject() ? orch.getAsJsonObject("relations") : new JsonObject();
        for (String rel : relationNames(n)) {
            JsonObject sub = ors.has(rel) && ors.get(rel).isJsonObject() ? ors.getAsJsonObject(rel) : null;
            boolean tree = orch != null && orch.has("tree") && rel.equals(n.type());
            if (tree) sub = orch;
            List<Node> list = related(n, rel);
            if (sub != null) {
                list = filter(list, sub.get("filter"), tree || sub.has("tree") ? rel : null);
                list = Query.sort(list, sub.get("sort"));
            }
            // Relations named in the orchestration are expanded as deep as it goes; others list their items one level down.
            boolean expand = sub != null || (depth < 1 && !shallow.contains(n.type()));
            JsonObject rv = new JsonObject();
            rv.addProperty("count", list.size());
            if (TO_ONE.contains(rel)) {
                if (expand && !list.isEmpty())
                    rv.add("object", envelope(list.get(0), traversed + "/" + rel + "/" + list.get(0).uid(), sub, depth + 1, n));
            } else {
                rv.addProperty("empty", list.isEmpty());
                if (expand) {
                    JsonArray a = new JsonArray();
                    for (Node c : list) a.add(envelope(c, traversed + "/" + rel + "/" + c.uid(), sub, depth + 1, n));
                    rv.add("objects", a);
                }
            }
            rels.add(rel, rv);
        }
        e.add("relations", rels);
        return e;
    }

    // ------------------------------------------------------------------ writing

    static String now() { return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString(); }

    Node create(Node owner, String rel, JsonObject body, Ctx c) {
        String s = stored(rel);
        JsonObject o = body.deepCopy();
        o.remove("_on_relation");
        String uid = Query.str(o.get("uid"));
        if (uid == null || uid.isEmpty() || uid.contains("/")) uid = UUID.randomUUID().toString();
        o.addProperty("uid", uid);
        String path = owner.path + "/" + s + "/" + uid;
        if (nodes.containsKey(path)) throw new Fail(409, "An item with uid " + uid + " exists");
        String now = now();
        o.addProperty("created_date", now);
        o.addProperty("edited_date", now);
        if (c.user != null) { o.addProperty("created_by", c.user.uid()); o.addProperty("edited_by", c.user.uid()); }
        if (c.role != null) { o.addProperty("created_by_role", c.role.uid()); o.addProperty("edited_by_role", c.role.uid()); }
        Node n = new Node(path, o);
        fill(n, owner, c);
        put(n);
        owner.rels.computeIfAbsent(s, x -> new ArrayList<>()).add(path);
        derive(n);
        return n;
    }

    Node update(Node n, JsonObject body, Ctx c) {
        JsonObject b = body.deepCopy();
        for (String k : List.of("uid", "_on_relation", "created_by", "created_date")) b.remove(k);
        check(n, b, c);
        for (Map.Entry<String, JsonElement> e : b.entrySet()) n.obj.add(e.getKey(), e.getValue());
        n.obj.addProperty("edited_date", now());
        if (c.user != null) n.obj.addProperty("edited_by", c.user.uid());
        if (c.role != null) n.obj.addProperty("edited_by_role", c.role.uid());
        fill(n, owner(n), c);
        derive(n);
        if (c.rollUp && n.type().equals("planitems") && (b.has("estimated_start_date") || b.has("estimated_end_date") || b.has("percentage_done"))) rollUp(n);
        return n;
    }

    void delete(Node n) {
        String pre = n.path + "/";
        List<String> gone = new ArrayList<>();
        for (String p : nodes.keySet()) if (p.equals(n.path) || p.startsWith(pre)) gone.add(p);
        for (String p : gone) {
            Node x = nodes.remove(p);
            if (x.uid() != null && p.equals(byUid.get(x.uid()))) byUid.remove(x.uid());
        }
        Set<String> g = new LinkedHashSet<>(gone);
        for (Node x : nodes.values()) for (List<String> l : x.rels.values()) l.removeIf(g::contains);
    }

    void link(Node owner, String rel, Node target, String date) {
        String s = stored(rel);
        List<String> l = owner.rels.computeIfAbsent(s, x -> new ArrayList<>());
        if (TO_ONE.contains(s)) l.clear();
        if (!l.contains(target.path)) l.add(target.path);
        linkDates.put(owner.path + "|" + target.path, date != null ? date : now());
        String inv = INVERSE.get(owner.type() + "." + s);
        if (inv != null && !target.rels.computeIfAbsent(inv, x -> new ArrayList<>()).contains(owner.path)) {
            target.rels.get(inv).add(owner.path);
            linkDates.put(target.path + "|" + owner.path, linkDates.get(owner.path + "|" + target.path));
        }
    }

    void unlink(Node owner, String rel, Node target) {
        String s = stored(rel);
        owner.rels.getOrDefault(s, new ArrayList<>()).remove(target.path);
        String inv = INVERSE.get(owner.type() + "." + s);
        if (inv != null) target.rels.getOrDefault(inv, new ArrayList<>()).remove(owner.path);
    }

    /** A refusal with an HTTP status and a message for the error body. */
    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    /** Checks the server makes before a change. */
    private void check(Node n, JsonObject b, Ctx c) {
        if (n.type().equals("planitems")) {
            JsonElement p = b.get("percentage_done");
            if (Query.present(p)) {
                double v;
                try { v = Double.parseDouble(p.getAsString()); } catch (NumberFormatException e) { throw new Fail(400, "percentage_done is not a number"); }
                if (v < 0 || v > 100) throw new Fail(400, "percentage_done must be between 0 and 100");
            }
            String s = b.has("estimated_start_date") ? Query.str(b.get("estimated_start_date")) : n.get("estimated_start_date");
            String e = b.has("estimated_end_date") ? Query.str(b.get("estimated_end_date")) : n.get("estimated_end_date");
            if (s != null && e != null && !s.isEmpty() && !e.isEmpty() && e.compareTo(s) < 0)
                throw new Fail(400, "The estimated end date is before the estimated start date");
        }
        if (n.type().equals("issues") && Query.present(b.get("status"))) {
            String id = statusId(Query.str(b.get("status")));
            if ("closed".equalsIgnoreCase(id) && !"closed".equalsIgnoreCase(statusId(n.get("status"))) && !mayClose(c))
                throw new Fail(403, "The active role may not close issues");
        }
    }

    /** The id ("Closed", "Open" ...) of a meta option uid. */
    String statusId(String uid) {
        String[] hit = new String[1];
        findOption(meta, uid, hit);
        return hit[0];
    }

    private void findOption(JsonElement e, String uid, String[] hit) {
        if (hit[0] != null || uid == null) return;
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) findOption(x, uid, hit);
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        if (uid.equals(Query.str(o.get("uid"))) && o.has("id")) { hit[0] = o.get("id").getAsString(); return; }
        for (Map.Entry<String, JsonElement> x : o.entrySet()) findOption(x.getValue(), uid, hit);
    }

    boolean mayClose(Ctx c) {
        if (c.role == null) return false;
        for (Node cmd : related(c.role, "commands")) if ("closeissue".equalsIgnoreCase(cmd.get("id"))) return true;
        return false;
    }

    /** Names the server keeps beside the uids it is sent. */
    private void fill(Node n, Node owner, Ctx c) {
        JsonObject o = n.obj;
        String t = n.type();
        if (t.equals("routings") && o.has("recipient_uid")) {
            Node u = byUid(n.get("recipient_uid"));
            if (u != null && !o.has("recipient_name")) o.addProperty("recipient_name", u.get("name"));
            if (u != null && !o.has("display_name")) o.addProperty("display_name", u.get("display_name"));
        }
        if (t.equals("comments") && !o.has("display_name")) {
            Node u = byUid(n.get("created_by"));
            if (u != null) o.addProperty("display_name", u.get("display_name"));
        }
        if (t.equals("issues") && !Query.present(o.get("name")) && owner != null) {
            int count = 1;
            for (Node x : related(owner, "issues")) if (x != n) count++;
            String cls = optionId(n.get("classification"));
            o.addProperty("name", ("RFI".equalsIgnoreCase(cls) ? "RFI-" : "ISS-") + String.format("%04d", count));
        }
        if (t.equals("users") && !o.has("display_name") && o.has("name")) o.add("display_name", o.get("name"));
    }

    private String optionId(String uid) {
        String id = statusId(uid);
        return id != null ? id : uid;
    }

    private static final List<String> NAMED = List.of("status", "priority", "state", "wp_type", "discipline", "purpose",
            "update_progress_by", "general_type", "rfi_type", "general_subtype", "rfi_subtype", "classification");

    /** <key>_name beside each uid-valued key whose option or item has a name. */
    void derive(Node n) {
        for (String k : NAMED) {
            String v = n.get(k);
            if (v == null) continue;
            String name = optionNames.get(v);
            if (name == null && byUid(v) != null) name = byUid(v).get("name");
            if (name != null) n.obj.addProperty(k + "_name", name);
        }
    }

    /**
     * The parent work package's estimated dates follow the earliest start and latest end of its plan items,
     * its percentage_done the mean of theirs.
     */
    private void rollUp(Node n) {
        Node p = owner(n);
        if (p == null || !p.type().equals("planitems")) return;
        String s = null, e = null;
        double done = 0;
        int counted = 0;
        for (Node c : related(p, "planitems")) {
            String cs = c.get("estimated_start_date"), ce = c.get("estimated_end_date");
            if (cs != null && (s == null || cs.compareTo(s) < 0)) s = cs;
            if (ce != null && (e == null || ce.compareTo(e) > 0)) e = ce;
            if (Query.present(c.obj.get("percentage_done"))) { done += c.obj.get("percentage_done").getAsDouble(); counted++; }
        }
        if (s != null) p.obj.addProperty("estimated_start_date", s);
        if (e != null) p.obj.addProperty("estimated_end_date", e);
        if (counted > 0) p.obj.addProperty("percentage_done", done / counted);
        rollUp(p);
    }

    /**
     * Milestone update: each milestone that follows one of the given plan items takes the latest
     * estimated end of its predecessors as its dates and is complete when they all are.
     */
    JsonArray milestones(JsonArray uids, Node project, Ctx c, String startMilestone, String finishMilestone) {
        JsonArray out = new JsonArray();
        List<Node> all = flatten(project, "planitems");
        for (JsonElement u : uids) {
            if (!Query.present(u)) continue;
            Node wp = null;
            for (Node x : all) if (u.getAsString().equals(x.uid())) wp = x;
            if (wp == null) throw new Fail(404, "No plan item " + u.getAsString());
            for (Node m : related(wp, "successors")) {
                String type = m.get("wp_type");
                if (type == null || !(type.equals(startMilestone) || type.equals(finishMilestone))) continue;
                String end = null;
                boolean done = true;
                for (Node pre : related(m, "predecessors")) {
                    String pe = pre.get("estimated_end_date");
                    if (pe != null && (end == null || pe.compareTo(end) > 0)) end = pe;
                    done &= pre.obj.has("percentage_done") && pre.obj.get("percentage_done").getAsDouble() >= 100;
                }
                if (end != null) { m.obj.addProperty("estimated_start_date", end); m.obj.addProperty("estimated_end_date", end); }
                m.obj.addProperty("percentage_done", done ? 100 : 0);
                m.obj.addProperty("edited_date", now());
                derive(m);
                out.add(envelope(m, m.path, null, 1, null));
            }
        }
        return out;
    }
}
