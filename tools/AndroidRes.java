import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper run by exec-maven-plugin as a single-file Java program (JDK 11+ source launcher):
 *   java tools/AndroidRes.java key=value ...
 *
 * Steps (all inputs come from the pom):
 *  1. For every .aar under aarMain/ and aarTest/ (maven-dependency-plugin copy-dependencies
 *     includeTypes=aar; its unpack goals have no 'aar' unarchiver): extract classes.jar + libs/*.jar
 *     into classesMain / classesTest, and AndroidManifest.xml, R.txt, res/ into work/aar/N/.
 *  2. aapt2-only syntax in AAR res is rewritten for aapt1: <id name="x"/> -> <item type="id" .../>;
 *     <macro> definitions are dropped and each @macro/x reference takes the macro's value;
 *     a format on an android: attr inside a declare-styleable is dropped ("already defined");
 *     a fraction <dimen> becomes <item type="dimen">;
 *     a layout's forward reference @id/x becomes @+id/x (aapt1 resolves layout ids in file order);
 *     the app's own res/ is staged with that same layout rewrite.
 *  3. Run aapt1: app res first (highest priority) then all AAR res as overlays; writes R.java for the
 *     manifest package + extraPackages into genDir, the resource apk (.ap_) and merged R.txt.
 *  4. For each AAR package, write a small R.java holding only the symbols listed in that AAR's R.txt,
 *     with the final ids from the merged R.txt (what AGP does; aapt1 --extra-packages for ~60
 *     library packages would emit ~44 MB of R sources instead).
 *  5. Write com/android/tools/test_config.properties for Robolectric binary resources.
 */
public class AndroidRes {
    static Map<String, String> a = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String s : args) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
        Path work = Paths.get(a.get("work"));
        Path gen = Paths.get(a.get("genDir"));
        Files.createDirectories(work); Files.createDirectories(gen);

        // 1.+2. explode AARs: classes -> class dirs, manifest/R.txt/res -> work/aar/N
        List<Path> mainAars = aars(a.get("aarMain")), testAars = aars(a.get("aarTest"));
        Path exploded = work.resolve("aar");
        deleteTree(exploded);
        List<Path> resDirs = new ArrayList<>();
        Map<String, Set<Path>> pkgRtxt = new TreeMap<>();
        int idx = 0, jars = 0;
        for (Path aar : concat(mainAars, testAars)) {
            Path dir = exploded.resolve(String.format("%03d", idx++));
            Path classes = Paths.get(a.get(mainAars.contains(aar) ? "classesMain" : "classesTest"));
            jars += explode(aar, dir, classes);
            inlineMacros(dir.resolve("res"));
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            Path rtxt = dir.resolve("R.txt");
            if (pkg != null && Files.isRegularFile(rtxt) && Files.size(rtxt) > 0)
                pkgRtxt.computeIfAbsent(pkg, k -> new LinkedHashSet<>()).add(rtxt);
            if (Files.isDirectory(dir.resolve("res")) && hasFiles(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
        }
        System.out.println("[android-res] AARs: " + mainAars.size() + " main, " + testAars.size() + " test; "
                + jars + " class jars unpacked; " + resDirs.size() + " with resources");

        // 3. aapt1
        String appPkg = manifestPackage(Paths.get(a.get("manifest")));
        Path apk = Paths.get(a.get("apk"));
        Path appRes = work.resolve("res");
        deleteTree(appRes);
        stageRes(Paths.get(a.get("res")), appRes);
        List<String> cmd = new ArrayList<>(List.of(a.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay", "-M", a.get("manifest"), "-S", appRes.toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (a.containsKey("assets") && Files.isDirectory(Paths.get(a.get("assets")))) { cmd.add("-A"); cmd.add(a.get("assets")); }
        cmd.addAll(List.of("-I", a.get("framework"), "-J", gen.toString(), "-F", apk.toString(),
                "--output-text-symbols", work.toString()));
        String extra = a.getOrDefault("extraPackages", "");
        if (!extra.isBlank()) { cmd.add("--extra-packages"); cmd.add(extra); }
        long t0 = System.currentTimeMillis();
        Process pr;
        try {
            ProcessBuilder pb = new ProcessBuilder(cmd).inheritIO();
            // aapt's default ignore list skips folders named _*; WireMock's assets keep bodies in __files
            pb.environment().put("ANDROID_AAPT_IGNORE", "!.svn:!.git:!.ds_store:!*.scc:.*:!CVS:!thumbs.db:!picasa.ini:!*~");
            pr = pb.start();
        } catch (IOException e) {
            System.err.println("[android-res] cannot run '" + cmd.get(0) + "' (" + e.getMessage()
                    + "): install Debian's aapt: apt-get update && apt-get install -y aapt");
            System.exit(1); return;
        }
        if (pr.waitFor() != 0) { System.err.println("aapt failed: " + String.join(" ", cmd)); System.exit(1); }
        addAssetDirEntries(apk, a.get("assets"));
        System.out.println("[android-res] aapt: " + (resDirs.size() + 1) + " res dirs -> " + apk + " (" + (System.currentTimeMillis() - t0) + " ms)");

        // 4. per-library R classes from their R.txt, ids from the merged R.txt
        Map<String, String> merged = readRtxt(work.resolve("R.txt"));
        Set<String> skip = new HashSet<>(Arrays.asList(extra.split(":")));
        skip.add(appPkg);
        int libs = 0, stale = 0;
        for (var e : pkgRtxt.entrySet()) {
            if (skip.contains(e.getKey())) continue;
            Map<String, Map<String, String[]>> byType = new TreeMap<>();
            for (Path rt : e.getValue())
                for (String line : Files.readAllLines(rt, StandardCharsets.UTF_8)) {
                    String[] f = line.trim().split("\\s+", 4);
                    if (f.length < 3) continue;
                    String key = f[1] + "/" + f[2], v = merged.get(key);
                    if (v == null) { stale++; continue; }   // a symbol of an older dependency version
                    byType.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], new String[]{f[0], v});
                }
            writeR(gen, e.getKey(), byType);
            libs++;
        }
        System.out.println("[android-res] library R classes: " + libs + " (" + stale + " stale R.txt symbols left out)");

        // 5. Robolectric binary-resources config
        if (a.containsKey("testConfigDir")) {
            Path dir = Paths.get(a.get("testConfigDir"), "com", "android", "tools");
            Files.createDirectories(dir);
            Properties p = new Properties();
            p.setProperty("android_merged_manifest", abs(a.get("manifest")));
            p.setProperty("android_resource_apk", abs(apk.toString()));
            if (a.containsKey("assets")) p.setProperty("android_merged_assets", abs(a.get("assets")));
            p.setProperty("android_custom_package", appPkg);
            try (Writer w = Files.newBufferedWriter(dir.resolve("test_config.properties"))) { p.store(w, "generated by tools/AndroidRes.java"); }
        }
    }

    /** aapt1 writes no zip entries for asset folders; Robolectric lists a sub-folder of the assets only from its entry. */
    static void addAssetDirEntries(Path apk, String assets) throws IOException {
        if (assets == null || !Files.isDirectory(Paths.get(assets))) return;
        Path root = Paths.get(assets), tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
        List<String> dirs;
        try (Stream<Path> s = Files.walk(root)) {
            dirs = s.filter(Files::isDirectory).map(d -> ("assets/" + root.relativize(d).toString().replace('\\', '/') + "/").replace("//", "/"))
                    .collect(Collectors.toList());
        }
        try (ZipFile in = new ZipFile(apk.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (String d : dirs) {
                ZipEntry e = new ZipEntry(d);
                e.setMethod(ZipEntry.STORED); e.setSize(0); e.setCrc(0);
                out.putNextEntry(e); out.closeEntry();
            }
            for (ZipEntry e : Collections.list(in.entries())) {
                if (dirs.contains(e.getName())) continue;
                ZipEntry c = new ZipEntry(e);
                c.setCompressedSize(-1);
                out.putNextEntry(c);
                try (InputStream is = in.getInputStream(e)) { is.transferTo(out); }
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    static String abs(String p) { return Paths.get(p).toAbsolutePath().normalize().toString(); }

    static List<Path> aars(String root) throws IOException {
        if (root == null || !Files.isDirectory(Paths.get(root))) return List.of();
        try (Stream<Path> s = Files.walk(Paths.get(root))) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static <T> List<T> concat(List<T> x, List<T> y) { List<T> r = new ArrayList<>(x); r.addAll(y); return r; }

    /** Extract one AAR; returns the number of class jars unpacked into {@code classes}. */
    static int explode(Path aar, Path dir, Path classes) throws IOException {
        int jars = 0;
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unzipTo(new ZipInputStream(z), classes); jars++;   // nested jar, streamed
                } else if (n.equals("AndroidManifest.xml") || n.equals("R.txt") || n.startsWith("res/")) {
                    Path t = dir.resolve(n).normalize();
                    if (!t.startsWith(dir)) continue;
                    Files.createDirectories(t.getParent());
                    if (n.startsWith("res/values") && n.endsWith(".xml")) {
                        String x = new String(z.readAllBytes(), StandardCharsets.UTF_8);
                        x = ID_TAG.matcher(x).replaceAll("<item type=\"id\" name=\"$1\"/>");
                        x = FRACTION_DIMEN.matcher(x).replaceAll("<item name=\"$1\" type=\"dimen\">$2</item>");
                        Files.writeString(t, ANDROID_ATTR_FORMAT.matcher(x).replaceAll("<attr name=\"$1\""), StandardCharsets.UTF_8);
                    } else if (n.startsWith("res/layout") && n.endsWith(".xml")) {
                        String x = new String(z.readAllBytes(), StandardCharsets.UTF_8);
                        Files.writeString(t, declareLayoutIds(x), StandardCharsets.UTF_8);
                    } else Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return jars;
    }

    /** aapt1 resolves a layout's ids in file order, so a forward reference @id/x becomes @+id/x. */
    static String declareLayoutIds(String layout) {
        return layout.replace("\"@id/", "\"@+id/");
    }

    /** The app's resources, staged with the same forward-id rewrite of layouts as the AARs' (aapt1 resolves ids in file order). */
    static void stageRes(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                Path t = to.resolve(from.relativize(f).toString());
                Files.createDirectories(t.getParent());
                if (t.getParent().getFileName().toString().startsWith("layout") && f.toString().endsWith(".xml"))
                    Files.writeString(t, declareLayoutIds(Files.readString(f, StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
                else Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipTo(ZipInputStream z, Path out) throws IOException {
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
            Path t = out.resolve(e.getName()).normalize();
            if (!t.startsWith(out)) continue;
            Files.createDirectories(t.getParent());
            Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"");
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\">([^<]*%)</dimen>");
    static final Pattern MACRO = Pattern.compile("\\s*<macro\\s+name=\"([^\"]+)\">([^<]*)</macro>");
    static final Pattern MACRO_REF = Pattern.compile("@macro/([\\w.]+)");

    /** aapt1 has no macros: drop their definitions and put each macro's value where it is referenced. */
    static void inlineMacros(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) { xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
        Map<String, String> macros = new HashMap<>();
        for (Path x : xmls) {
            Matcher m = MACRO.matcher(Files.readString(x, StandardCharsets.UTF_8));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        if (macros.isEmpty()) return;
        for (Path x : xmls) {
            String t = Files.readString(x, StandardCharsets.UTF_8);
            String u = MACRO.matcher(t).replaceAll("");
            for (int i = 0; i < 5 && u.contains("@macro/"); i++)
                u = MACRO_REF.matcher(u).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
            if (!u.equals(t)) Files.writeString(x, u, StandardCharsets.UTF_8);
        }
    }

    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");

    static final Pattern PKG = Pattern.compile("<manifest[^>]*\\spackage=\"([^\"]+)\"", Pattern.DOTALL);

    static String manifestPackage(Path m) throws IOException {
        if (!Files.isRegularFile(m)) return null;
        Matcher mt = PKG.matcher(Files.readString(m, StandardCharsets.UTF_8));
        return mt.find() ? mt.group(1) : null;
    }

    static Map<String, String> readRtxt(Path p) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 4);
            if (f.length == 4) m.put(f[1] + "/" + f[2], f[3]);
        }
        return m;
    }

    static void writeR(Path gen, String pkg, Map<String, Map<String, String[]>> byType) throws IOException {
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        StringBuilder sb = new StringBuilder("/* generated by tools/AndroidRes.java from the AAR's R.txt */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n");
        for (var t : byType.entrySet()) {
            sb.append("  public static final class ").append(t.getKey()).append(" {\n");
            for (var e : t.getValue().entrySet()) {
                String jt = e.getValue()[0], v = e.getValue()[1];
                sb.append("    public static final ").append(jt).append(' ').append(e.getKey()).append(" = ")
                        .append(jt.equals("int[]") ? v.replace("{", "{").trim() : v).append(";\n");
            }
            sb.append("  }\n");
        }
        Files.writeString(f, sb.append("}\n").toString(), StandardCharsets.UTF_8);
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete()); }
    }
}
