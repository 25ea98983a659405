/*
 * Turns the AAR dependencies into inputs javac and Robolectric can use. Main AARs are unpacked,
 * their res folders patched in place and passed to one aapt run together with the app's own res,
 * while their jars are unpacked into target/classes; test-only AARs contribute only jars, into
 * target/test-classes. aapt writes the app's R and an R.txt with the final ids, and each library's
 * R.txt then only decides which of those app ids its package's R class receives. A stamp of the
 * AAR lists and the newest resource time skips everything when nothing changed.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper (JDK only), run by Maven at generate-sources: unpacks the AARs, makes their
 * resources readable for Debian's aapt v1, runs aapt once for the app and writes an R class for
 * every library package. Args: target dir, main AAR paths, test AAR paths.
 */
public class AarPrep {
    /**
     * aapt links against this APK through -I to resolve android: resources and attributes, so aapt
     * fails when it is absent.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        // Missing arguments count as empty lists; split keeps only .aar entries, so plain jars in
        // the same classpath string are dropped.
        List<String> main = split(args.length > 1 ? args[1] : "");
        List<String> test = split(args.length > 2 ? args[2] : "");
        // An AAR on both lists is handled as main only: its resources go to aapt and its jars to
        // classes, never also to test-classes.
        test.removeAll(main);
        Path work = target.resolve("aars");
        // The stamp changes when either list changes, order included, or any file under src/main
        // outside java folders gets a newer modification time; Java source edits alone never rerun
        // aapt.
        String stamp = String.join("|", main) + "#" + String.join("|", test) + "#" + newest(Paths.get("src/main"));
        Path stampFile = work.resolve("stamp");
        // Skips only when the stamp matches and target/classes/androidx exists, so a clean of
        // classes reruns the unpacking; if no AAR holds androidx classes that folder never appears
        // and the step runs every time.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.isDirectory(target.resolve("classes/androidx"))) {
            return;
        }
        // Removes everything from the previous run, stamp included; the stamp is only written back
        // after aapt and all R classes succeed, so a failed run is retried next time.
        delete(work);
        Path gen = target.resolve("generated-sources/r");
        delete(gen);
        Files.createDirectories(gen);
        Path assets = work.resolve("assets");
        Files.createDirectories(assets);

        // -m with -J writes the app's R.java into gen, --output-text-symbols writes R.txt into
        // work and -F the packed resources. --auto-add-overlay lets library resources the app does
        // not declare be added instead of rejected. The app's res is the first -S; aapt gives the
        // leftmost directory precedence, so app resources win over library ones of the same name.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK,
                "-A", assets.toString(), "-J", gen.toString(), "-F", work.resolve("resources.ap_").toString(),
                "--output-text-symbols", work.toString(), "-S", "src/main/res"));
        // Maps a library's package name to its R.txt, in AAR order; a second AAR with the same
        // package replaces the first's R.txt but keeps its place.
        Map<String, Path> libraries = new LinkedHashMap<>();
        int n = 0;
        for (String aar : main) {
            // Folder numbers run on from the main list into the test list, so two AARs with the
            // same file name never share a folder.
            Path dir = work.resolve("lib" + (n++));
            unzip(Paths.get(aar), dir);
            if (Files.isDirectory(dir.resolve("res"))) {
                // Patches the unpacked copies before they are handed to aapt.
                fixResources(dir.resolve("res"));
                cmd.add("-S");
                cmd.add(dir.resolve("res").toString());
            }
            if (Files.isDirectory(dir.resolve("assets"))) {
                // All assets land in one folder: a later AAR overwrites files of an earlier one at
                // the same path, and the app's own assets, copied last, overwrite both.
                copyTree(dir.resolve("assets"), assets);
            }
            // A regex, not an XML parser, reads the package: the first package="..." in the
            // manifest wins, a manifest without one yields no R class for that library, and a
            // missing AndroidManifest.xml makes readString throw.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find() && Files.exists(dir.resolve("R.txt"))) {
                libraries.put(m.group(1), dir.resolve("R.txt"));
            }
            extractJars(dir, target.resolve("classes"));
        }
        // Test AARs contribute only classes: their resources and assets are neither given to aapt
        // nor copied.
        for (String aar : test) {
            Path dir = work.resolve("lib" + (n++));
            unzip(Paths.get(aar), dir);
            extractJars(dir, target.resolve("test-classes"));
        }
        if (Files.isDirectory(Paths.get("src/main/assets"))) {
            copyTree(Paths.get("src/main/assets"), assets);
        }
        // inheritIO puts aapt's messages in the build log; a non-zero exit stops before any
        // library R is written and before the stamp is saved.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // This R.txt, written by aapt into work, holds the ids assigned across all merged
        // resources.
        Map<String, String> appSymbols = readSymbols(work.resolve("R.txt"));
        for (Map.Entry<String, Path> lib : libraries.entrySet()) {
            writeR(lib.getKey(), readSymbols(lib.getValue()), appSymbols, gen);
        }
        Files.writeString(stampFile, stamp);
    }

    /**
     * Splits on the platform path separator, ":" on Linux; an empty string gives one empty entry,
     * which the .aar filter drops. The result is a mutable ArrayList, so removeAll in main works
     * on it.
     */
    static List<String> split(String s) {
        return Arrays.stream(s.split(File.pathSeparator)).filter(x -> x.endsWith(".aar"))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Largest lastModified in milliseconds under dir, skipping paths that contain "/java/";
     * src/main/java itself still counts, as its path has no trailing slash. An empty walk gives 0,
     * and a missing dir makes Files.walk throw.
     */
    static long newest(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(f -> !f.toString().contains("/java/"))
                    .mapToLong(f -> f.toFile().lastModified()).max().orElse(0);
        }
    }

    /**
     * Reverse order of the walked paths puts every child before its parent directory, so each
     * directory is already empty when it is deleted.
     */
    static void delete(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> s = Files.walk(dir)) {
                for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(f);
                }
            }
        }
    }

    /**
     * Entries whose normalized path would leave dir, such as "../x", are skipped, as are directory
     * entries; folders are created from the file paths instead, and existing files are replaced.
     */
    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir) || e.isDirectory()) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void extractJars(Path dir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) {
            jars.add(dir.resolve("classes.jar"));
        }
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            unzip(jar, classes);
        }
    }

    /**
     * Resolving the relative path as a string reproduces the layout under from beneath to;
     * existing files there are overwritten.
     */
    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites what aapt v1 rejects in library resources. */
    static void fixResources(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String text = Files.readString(f);
                String fixed;
                // In values folders, <id name=...> becomes <item type="id" name=...>, and a format
                // attribute is dropped from any <attr> naming an android: attribute, whether it
                // stands after or before name. Example: <attr name="android:textSize"
                // format="dimension"/> becomes <attr name="android:textSize"/>.
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    fixed = text.replaceAll("<id\\s+name=", "<item type=\"id\" name=")
                            .replace("</id>", "</item>")
                            .replaceAll("(<attr\\s+name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                } else {
                    // Everywhere else each "@id/ reference becomes "@+id/, so aapt creates the id
                    // when no values file declares it.
                    fixed = text.replace("\"@id/", "\"@+id/");
                }
                if (!fixed.equals(text)) {
                    Files.writeString(f, fixed);
                }
            }
        }
    }

    /** Maps "type name" to the rest of an R.txt line: "int 0x7f.." or "int[] { .. }". */
    static Map<String, String> readSymbols(Path rtxt) throws IOException {
        Map<String, String> symbols = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rtxt, StandardCharsets.UTF_8)) {
            // An R.txt line is kind, type, name, value: "int id title 0x7f0a0001" gives key "id
            // title" and value "int 0x7f0a0001". The limit of 4 keeps the spaces inside an int[]
            // value such as "{ 0x1, 0x2 }"; shorter lines are skipped, and a repeated key keeps
            // its last value.
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) {
                symbols.put(parts[1] + " " + parts[2], parts[0] + " " + parts[3]);
            }
        }
        return symbols;
    }

    /**
     * Emits only symbols the library declares but with the app's values, as the library's R.txt
     * holds ids from its own build, not from this aapt run; symbols missing from the app's R.txt
     * are dropped. Example: library "int string ok 0x7f0f0001" and app "int string ok 0x7f120035"
     * give "public static final int ok = 0x7f120035;" in class string.
     */
    static void writeR(String pkg, Map<String, String> lib, Map<String, String> app, Path gen) throws IOException {
        // A TreeMap orders the nested classes by type name, so attr comes before id, and id before
        // string.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String key : lib.keySet()) {
            String value = app.get(key);
            if (value == null) {
                continue;
            }
            String[] typeName = key.split(" ");
            // Split at the first space only, so an int[] value keeps its braces and commas.
            String[] kindValue = value.split(" ", 2);
            types.computeIfAbsent(typeName[0], t -> new StringBuilder())
                    .append("    public static final ").append(kindValue[0]).append(' ')
                    .append(typeName[1]).append(" = ").append(kindValue[1]).append(";\n");
        }
        // A library with no matching symbols still gets an R class, just an empty one.
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            out.append("  public static final class ").append(t.getKey()).append(" {\n")
                    .append(t.getValue()).append("  }\n");
        }
        out.append("}\n");
        // Written beneath gen in the package's folders, alongside the app's R that aapt placed
        // there.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, out.toString());
    }
}
