// Build step, run by Maven (exec-maven-plugin) in generate-sources, with the JDK alone.
// Unpacks the AARs Maven resolved: their classes go into target/classes (test-only AARs into
// target/test-classes), their resources are rewritten so that Debian's aapt (API 29 framework)
// reads them, aapt makes R and the resource package, and Robolectric is told where both are.
// Arguments: target dir, src/main dir, framework-res.apk, extra R packages...
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarPrep {
    /**
     * Format list given to framework attrs that fixValues renames to local android_X attrs, so the
     * renamed attr accepts any of these value kinds.
     */
    static final String ALL_FORMATS = "reference|string|color|dimension|boolean|integer|float|fraction";
    /**
     * Set from the arguments at the start of main; every other method resolves its paths from
     * them, so main must assign them first.
     */
    static Path target, main;
    static String framework;
    /**
     * Framework attr names whose dump line matches the pattern in frameworkAttrs. fixValues and
     * fixXml keep only these and drop or rename the rest.
     */
    static Set<String> knownAttrs;
    /**
     * Macro name to trimmed body, gathered from every AAR before any res is fixed, so a macro
     * defined in one AAR expands in another. A later definition of the same name overwrites an
     * earlier one.
     */
    static final Map<String, String> macros = new HashMap<>();
    /**
     * Service file name to the concatenated contents from every main jar. The TreeMap writes the
     * files in sorted order.
     */
    static final Map<String, StringBuilder> services = new TreeMap<>();

    public static void main(String[] args) throws Exception {
        target = Paths.get(args[0]).toAbsolutePath();
        main = Paths.get(args[1]).toAbsolutePath();
        framework = args[2];
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        List<Path> aars = readList(target.resolve("aars.txt"));
        List<Path> testAars = readList(target.resolve("test-aars.txt"));
        // An AAR in both lists stays only in the main list, so it is not also unpacked into
        // test-classes.
        testAars.removeAll(aars);
        // If this text matches the saved stamp and the marker in classes exists, fresh is false
        // and unpacking, fixing and extraction are skipped; aapt and the config file still run
        // each time.
        String stamp = aars + "|" + testAars;
        Path stampFile = target.resolve("aars/stamp");
        boolean fresh = !(Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(classes.resolve("META-INF/aar-stamp")));
        knownAttrs = frameworkAttrs();

        List<Path> dirs = new ArrayList<>();
        for (Path aar : aars) dirs.add(unpack(aar, fresh));
        // Extra R packages from the fourth argument on; the TreeSet drops duplicates.
        Set<String> packages = new TreeSet<>(Arrays.asList(args).subList(3, args.length));
        List<Path> resDirs = new ArrayList<>();
        // All macros must be known before fixRes, which expands them.
        if (fresh) for (Path dir : dirs) collectMacros(dir.resolve("res"));
        for (Path dir : dirs) {
            // Each AAR's manifest package later gets an R class that forwards to the app's.
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            if (pkg != null) packages.add(pkg);
            Path res = dir.resolve("res"), fixed = dir.resolve("res-fixed");
            if (!Files.isDirectory(res)) continue;
            // When not fresh, the res-fixed directory from an earlier run is reused unchanged.
            if (fresh) fixRes(res, fixed);
            resDirs.add(fixed);
        }
        if (fresh) {
            // Main AARs merge their service files; for test AARs, mergeServices is false and unzip
            // drops META-INF, so their service files are not written at all.
            for (Path dir : dirs) extractClasses(dir, classes, true);
            for (Path aar : testAars) extractClasses(unpack(aar, true), testClasses, false);
            // Written only after every jar is read, so each file holds all providers.
            for (Map.Entry<String, StringBuilder> e : services.entrySet()) {
                Path f = classes.resolve("META-INF/services/" + e.getKey());
                Files.createDirectories(f.getParent());
                Files.writeString(f, e.getValue().toString());
            }
            Files.createDirectories(classes.resolve("META-INF"));
            // The marker and then the stamp are written last, so a run that stops earlier leaves
            // fresh true next time.
            Files.writeString(classes.resolve("META-INF/aar-stamp"), "");
            Files.writeString(stampFile, stamp);
        }
        runAapt(resDirs, packages);
        // Written under classes so Robolectric finds it on the test classpath.
        Path cfg = classes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + main.resolve("AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + appPackage() + "\n");
    }

    /**
     * The file holds paths joined by the path separator; a missing or empty file gives an empty
     * list, and entries not ending in .aar are dropped.
     */
    static List<Path> readList(Path f) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(f)) return out;
        for (String p : Files.readString(f).trim().split(File.pathSeparator))
            if (p.endsWith(".aar")) out.add(Paths.get(p));
        return out;
    }

    static Path unpack(Path aar, boolean fresh) throws IOException {
        // Example: core-1.2.aar unpacks to target/aars/core-1.2.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aars").resolve(name);
        // Not fresh and already unpacked: the directory is reused.
        if (!fresh && Files.isDirectory(dir)) return dir;
        deleteTree(dir);
        unzip(aar, dir, n -> true);
        return dir;
    }

    static void unzip(Path zip, Path to, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directories are skipped because parents are created per file.
                if (e.isDirectory() || !keep.test(e.getName())) continue;
                Path out = to.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves the destination, such as ../x, is skipped.
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                // REPLACE_EXISTING lets a later jar overwrite a same-named file, so the last jar
                // extracted wins.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void extractClasses(Path dir, Path to, boolean mergeServices) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        for (Path jar : jars) {
            // Everything under META-INF is dropped except .kotlin_module files; service files are
            // handled separately below.
            unzip(jar, to, n -> !n.startsWith("META-INF/") || n.endsWith(".kotlin_module"));
            try (ZipFile z = new ZipFile(jar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    if (!e.getName().startsWith("META-INF/services/") || e.isDirectory()) continue;
                    String text = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    if (mergeServices)
                        services.computeIfAbsent(e.getName().substring(18), k -> new StringBuilder())
                                .append(text).append('\n');
                }
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // The first package="..." anywhere in the text; null when there is none.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static String appPackage() throws IOException {
        return manifestPackage(main.resolve("AndroidManifest.xml"));
    }

    static Set<String> frameworkAttrs() throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", framework).redirectErrorStream(true).start();
        // All output is read before waitFor, so a full pipe cannot block aapt.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        Set<String> attrs = new HashSet<>();
        // Keeps the name after android:attr/ when it is followed by ": flags=0x40".
        Matcher m = Pattern.compile("spec resource 0x\\w+ android:attr/(\\w+): flags=0x40").matcher(out);
        while (m.find()) attrs.add(m.group(1));
        return attrs;
    }

    static void collectMacros(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        // Only macros whose body has no nested tags match; the body is trimmed.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Matcher m = macro.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
    }

    static void fixRes(Path res, Path fixed) throws IOException {
        deleteTree(fixed);
        Pattern newVersion = Pattern.compile("-v(\\d+)(-|$)");
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path rel = res.relativize(f);
                String folder = rel.getName(0).toString();
                Matcher v = newVersion.matcher(folder);
                // Folders qualified for API 30 or higher are skipped; values-v31 is dropped, while
                // values-v21 and values-night are kept.
                if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
                Path out = fixed.resolve(rel);
                Files.createDirectories(out.getParent());
                // Files that are not XML are copied unchanged.
                if (!f.toString().endsWith(".xml")) {
                    Files.copy(f, out);
                    continue;
                }
                String text = Files.readString(f);
                // Every values folder, including qualified ones such as values-night, goes through
                // fixValues; other XML goes through fixXml.
                text = folder.startsWith("values") ? fixValues(text) : fixXml(text);
                Files.writeString(out, text);
            }
        }
    }

    static String expandMacros(String text) {
        // Up to five passes expand macros that refer to other macros; the bound stops cycles.
        // Unknown names become @null, and quoteReplacement keeps any $ or backslash in a body
        // literal.
        for (int i = 0; i < 5 && text.contains("@macro/"); i++) {
            Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), "@null")));
            m.appendTail(sb);
            text = sb.toString();
        }
        return text;
    }

    static String fixValues(String text) {
        // Macro definitions are removed, since the bodies are inlined below.
        text = text.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
        text = expandMacros(text);
        // Example: <id name="x"/> becomes <item type="id" name="x"/>; the next line does the same
        // for an empty <id> pair.
        text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        text = text.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // Example: <dimen name="w">50%</dimen> becomes a dimen item with format fraction holding
        // 50%.
        text = text.replaceAll("<dimen name=\"([^\"]+)\">([-\\d.]+%)</dimen>",
                "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        // Framework attrs in styleables: known ones lose their format, newer ones become local attrs
        // named android_X, which keeps the styleable's R field names.
        Matcher m = Pattern.compile("<attr ((?:format=\"[^\"]*\"\\s+)?)name=\"android:(\\w+)\"([^>]*?)(/?)>").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // Any format attribute before or after the name is dropped. For example, <attr
            // format="color" name="android:foo"/> keeps android:foo without format when foo is
            // known, or becomes android_foo with ALL_FORMATS when it is not.
            String rest = m.group(3).replaceAll("\\s*format=\"[^\"]*\"", "");
            String rep = knownAttrs.contains(m.group(2))
                    ? "<attr name=\"android:" + m.group(2) + "\"" + rest + m.group(4) + ">"
                    : "<attr name=\"android_" + m.group(2) + "\" format=\"" + ALL_FORMATS + "\"" + rest + m.group(4) + ">";
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        text = sb.toString();
        // Style items for newer framework attrs are dropped.
        m = Pattern.compile("\\s*<item name=\"android:(\\w+)\"[^>]*?(/>|>[\\s\\S]*?</item>)").matcher(text);
        sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, knownAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
        m.appendTail(sb);
        return sb.toString();
    }

    static String fixXml(String text) {
        text = expandMacros(text);
        // References become @+id/, so an id used but never declared is created.
        text = text.replace("\"@id/", "\"@+id/");
        // Each android:X attribute with an unknown X is removed together with its leading
        // whitespace.
        Matcher m = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, knownAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
        m.appendTail(sb);
        return sb.toString();
    }

    static void runAapt(List<Path> resDirs, Set<String> packages) throws Exception {
        Path rOut = target.resolve("generated-sources/r");
        // Old R sources are cleared, so packages no longer listed leave no stale files.
        deleteTree(rOut);
        Files.createDirectories(rOut);
        // -m writes R under package directories; --auto-add-overlay lets later -S directories add
        // resources.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", main.resolve("AndroidManifest.xml").toString(), "-I", framework,
                "-J", rOut.toString(), "-F", target.resolve("resources.ap_").toString()));
        if (Files.isDirectory(main.resolve("assets"))) cmd.addAll(List.of("-A", main.resolve("assets").toString()));
        if (Files.isDirectory(main.resolve("res"))) cmd.addAll(List.of("-S", main.resolve("res").toString()));
        for (Path d : resDirs) cmd.addAll(List.of("-S", d.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        String app = appPackage();
        Path rFile = rOut.resolve(app.replace('.', '/')).resolve("R.java");
        // final is removed so the forwarding R classes below can extend the nested classes.
        String r = Files.readString(rFile).replace("public static final class", "public static class");
        Files.writeString(rFile, r);
        List<String> nested = new ArrayList<>();
        Matcher m = Pattern.compile("public static class (\\w+)").matcher(r);
        while (m.find()) nested.add(m.group(1));
        // The app package is removed so its own R.java is not overwritten.
        packages.remove(app);
        for (String pkg : packages) {
            // Example: package lib.a gets lib/a/R.java with class id extends app.R.id, so
            // lib.a.R.id.x resolves to the app's field through inheritance.
            StringBuilder sb = new StringBuilder("package " + pkg + ";\npublic final class R {\n");
            for (String n : nested) sb.append("  public static final class ").append(n)
                    .append(" extends ").append(app).append(".R.").append(n).append(" {}\n");
            sb.append("}\n");
            Path f = rOut.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.toString());
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes children before their parents; a missing directory is a no-op.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
