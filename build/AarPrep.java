import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin in source-file mode, JDK only):
 * unpacks the AAR dependencies, puts their classes on the main / test class paths,
 * and runs aapt to make R.java for the app and every AAR package plus the resources APK.
 */
public class AarPrep {
    static Map<String, String> opts = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            int i = a.indexOf('=');
            // Every argument needs an '=' and a two-character prefix: "--gen=target/gen" gives key
            // "gen" and value "target/gen". Without '=', indexOf returns -1 and substring throws.
            opts.put(a.substring(2, i), a.substring(i + 1));
        }
        List<String> resDirs = new ArrayList<>();
        // A TreeSet holds each package once and in sorted order, so the --extra-packages value is
        // the same from run to run.
        Set<String> packages = new TreeSet<>();
        for (String kind : new String[]{"main", "test"}) {
            File dir = new File(opts.get(kind + "-aars"));
            File[] aars = dir.listFiles((d, n) -> n.endsWith(".aar"));
            // listFiles gives null when the directory does not exist, and that kind is then
            // skipped.
            if (aars == null) continue;
            // Sorting fixes the order of extraction and of the -S arguments, which listFiles
            // leaves unspecified.
            Arrays.sort(aars);
            File classes = new File(opts.get(kind.equals("main") ? "classes" : "test-classes"));
            for (File aar : aars) {
                // Each AAR unpacks next to itself, for example foo-1.0.aar into foo-1.0/.
                File out = new File(dir, aar.getName().replaceAll("\\.aar$", ""));
                File stamp = new File(out, ".stamp");
                // The AAR is unpacked again when the stamp is missing or older than the archive.
                // The stamp is created only after unzip returns, so an interrupted unpack is
                // redone on the next run.
                if (!stamp.exists() || stamp.lastModified() < aar.lastModified()) {
                    unzip(aar, out);
                    stamp.createNewFile();
                }
                extractJar(new File(out, "classes.jar"), classes);
                File[] libs = new File(out, "libs").listFiles((d, n) -> n.endsWith(".jar"));
                if (libs != null) for (File lib : libs) extractJar(lib, classes);
                if (kind.equals("main")) {
                    File res = new File(out, "res");
                    String[] children = res.list();
                    // An empty or missing res directory is not passed to aapt.
                    if (children != null && children.length > 0) resDirs.add(res.getPath());
                    File manifest = new File(out, "AndroidManifest.xml");
                    if (manifest.exists()) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                .matcher(new String(Files.readAllBytes(manifest.toPath()), "UTF-8"));
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
        }
        // A missing option or empty pieces, as in "a::b", add nothing.
        for (String extra : opts.getOrDefault("extra-packages", "").split(":"))
            if (!extra.isEmpty()) packages.add(extra);

        // aapt writes into these directories, so they are created first.
        new File(opts.get("gen")).mkdirs();
        new File(opts.get("apk")).getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList(opts.get("aapt"), "package", "-f", "-m",
                "--auto-add-overlay", "-M", opts.get("manifest"), "-I", opts.get("framework"),
                "-J", opts.get("gen"), "-F", opts.get("apk"), "-S", opts.get("res")));
        // The app's own -S comes first, so its resources win over AAR resources of the same name.
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (new File(opts.get("assets")).isDirectory()) { cmd.add("-A"); cmd.add(opts.get("assets")); }
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        // inheritIO sends aapt's output to the build log.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println("aapt failed: " + String.join(" ", cmd));
            // Exiting with aapt's code makes the build step fail.
            System.exit(rc);
        }
    }

    static void unzip(File zip, File out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                File f = new File(out, e.getName());
                if (e.isDirectory()) { f.mkdirs(); continue; }
                // Parent directories are made for each file, because archives need not list
                // directory entries first.
                f.getParentFile().mkdirs();
                Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void extractJar(File jar, File classes) throws IOException {
        if (!jar.exists()) return;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // META-INF is skipped so the manifests and signature files of different jars do
                // not overwrite one another.
                if (e.isDirectory() || e.getName().startsWith("META-INF")) continue;
                File f = new File(classes, e.getName());
                // A file of the same size counts as up to date. getSize is -1 when the stream does
                // not know the size, and such entries are always copied.
                if (f.exists() && f.length() == e.getSize()) continue;
                f.getParentFile().mkdirs();
                Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
