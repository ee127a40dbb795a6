import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Android resource step of a plain Maven build (no Android SDK, no Gradle), run by
 * exec-maven-plugin in generate-sources as a single-file Java program:
 *
 *   java tools/AndroidRes.java BASEDIR BUILDDIR FRAMEWORK_RES_APK APP_PACKAGE EXTRA_PACKAGES
 *
 * It expects maven-dependency-plugin to have copied the AAR dependencies to
 * BUILDDIR/aar/main (compile + runtime scope) and BUILDDIR/aar/test (test scope only), and
 *  1. extracts classes.jar (and libs/*.jar) of every main AAR into BUILDDIR/classes and of
 *     every test AAR into BUILDDIR/test-classes, so javac, kotlinc and surefire see them
 *     (Maven itself puts no AAR on a class path);
 *  2. copies each main AAR's res/ to BUILDDIR/aar-res/NAME, rewriting what Debian's aapt (v1)
 *     cannot read: the aapt2 tag {@code <id name="x"/>} becomes {@code <item type="id" name="x"/>},
 *     and an attr that an earlier res dir already defined (AndroidX and the old support library
 *     define the same ones) is reduced to a plain reference, since aapt v1 rejects a second
 *     definition ("already defined with incompatible format");
 *  3. runs aapt once: the app's src/main/res first (the first -S wins on duplicates), then
 *     the libraries' res, with --auto-add-overlay; it writes R.java for APP_PACKAGE, for each
 *     of EXTRA_PACKAGES and for each AAR's own package (its classes read their own R), except
 *     packages that already have a hand-written R.java under src/main/java; res/values/public.xml
 *     keeps pinned ids; the compiled resources go to BUILDDIR/robolectric/resources.ap_;
 *  4. writes BUILDDIR/generated-test-resources/robolectric/com/android/tools/test_config.properties
 *     (android_resource_apk, android_merged_manifest, android_custom_package), which Robolectric
 *     reads from the test class path.
 * The aapt binary is taken from $AAPT, else "aapt" on the PATH.
 */
public class AndroidRes {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path build = Paths.get(args[1]).toAbsolutePath();
        Path framework = Paths.get(args[2]);
        String appPackage = args[3];
        String extra = args.length > 4 ? args[4] : "";
        String aapt = System.getenv().getOrDefault("AAPT", "aapt");
        if (!Files.isRegularFile(framework)) {
            fail(framework + " is missing: apt-get install aapt android-framework-res");
        }

        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res");
        Path libRes = build.resolve("aar-res");
        Path gen = build.resolve("generated-sources/r");
        Path apk = build.resolve("robolectric/resources.ap_");
        Path cfgDir = build.resolve("generated-test-resources/robolectric/com/android/tools");
        deleteTree(libRes);
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        Files.createDirectories(cfgDir);

        Set<String> definedAttrs = new HashSet<>();
        if (Files.isDirectory(appRes)) {
            collectAttrs(appRes, definedAttrs);
        }
        List<String> resArgs = new ArrayList<>();
        TreeSet<String> packages = new TreeSet<>();
        for (String scope : List.of("main", "test")) {
            Path classes = build.resolve(scope.equals("main") ? "classes" : "test-classes");
            Files.createDirectories(classes);
            Path dir = build.resolve("aar").resolve(scope);
            if (!Files.isDirectory(dir)) continue;
            List<Path> aars;
            try (Stream<Path> s = Files.list(dir)) {
                aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
            }
            for (Path aar : aars) {
                String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
                Path resOut = libRes.resolve(name);
                boolean hasRes = false;
                boolean hasSymbols = false;
                String pkg = null;
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            try (InputStream in = zip.getInputStream(e)) {
                                unjar(in, classes);
                            }
                        } else if (scope.equals("main") && n.startsWith("res/") && !e.isDirectory()) {
                            Path out = resOut.resolve(n.substring(4));
                            Files.createDirectories(out.getParent());
                            try (InputStream in = zip.getInputStream(e)) {
                                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                            }
                            hasRes = true;
                        } else if (n.equals("R.txt")) {
                            hasSymbols = e.getSize() != 0;
                        } else if (n.equals("AndroidManifest.xml")) {
                            try (InputStream in = zip.getInputStream(e)) {
                                pkg = parse(in).getDocumentElement().getAttribute("package");
                            }
                        }
                    }
                }
                if (!scope.equals("main")) continue;
                if (hasRes) {
                    fixValues(resOut, definedAttrs);
                    resArgs.add("-S");
                    resArgs.add(resOut.toString());
                }
                if (hasSymbols && pkg != null && !pkg.isEmpty()) packages.add(pkg);
            }
        }
        for (String p : extra.split("[:,\\s]+")) {
            if (!p.isEmpty()) packages.add(p);
        }
        packages.remove(appPackage);
        for (Iterator<String> it = packages.iterator(); it.hasNext(); ) {
            String rel = it.next().replace('.', '/') + "/R.java";
            if (Files.exists(base.resolve("src/main/java").resolve(rel))) it.remove();
        }

        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString()));
        if (Files.isDirectory(appRes)) {
            cmd.add("-S");
            cmd.add(appRes.toString());
        }
        cmd.addAll(resArgs);
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        cmd.addAll(List.of("-I", framework.toString(), "-J", gen.toString(), "-F", apk.toString()));
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        Process p;
        try {
            p = new ProcessBuilder(cmd).inheritIO().start();
        } catch (IOException e) {
            fail("cannot run " + aapt + ": apt-get install aapt android-framework-res (" + e.getMessage() + ")");
            return;
        }
        int rc = p.waitFor();
        if (rc != 0) fail("aapt failed with exit code " + rc);

        Properties cfg = new Properties();
        cfg.setProperty("android_resource_apk", apk.toString());
        cfg.setProperty("android_merged_manifest", manifest.toString());
        cfg.setProperty("android_custom_package", appPackage);
        try (OutputStream out = Files.newOutputStream(cfgDir.resolve("test_config.properties"))) {
            cfg.store(out, "written by tools/AndroidRes.java");
        }
        System.out.println("AndroidRes: R for " + appPackage + " and " + packages.size()
                + " more packages; " + resArgs.size() / 2 + " library res dirs; " + apk);
    }

    static void fail(String msg) {
        System.err.println("AndroidRes: " + msg);
        System.exit(1);
    }

    static void unjar(InputStream in, Path dest) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.contains("..")) continue;
            Path out = dest.resolve(n);
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(false);
        return f.newDocumentBuilder().parse(in);
    }

    static List<Path> valuesFiles(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            return s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
        }
    }

    static boolean definesAttr(Element attr) {
        if (attr.getAttribute("name").startsWith("android:")) return false;
        if (attr.hasAttribute("format")) return true;
        for (Node c = attr.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) return true;
        }
        return false;
    }

    static void collectAttrs(Path res, Set<String> defined) throws Exception {
        for (Path f : valuesFiles(res)) {
            Document d;
            try (InputStream in = Files.newInputStream(f)) {
                d = parse(in);
            }
            NodeList attrs = d.getElementsByTagName("attr");
            for (int i = 0; i < attrs.getLength(); i++) {
                Element a = (Element) attrs.item(i);
                if (definesAttr(a)) defined.add(a.getAttribute("name"));
            }
        }
    }

    static void fixValues(Path res, Set<String> defined) throws Exception {
        Set<String> mine = new HashSet<>();
        for (Path f : valuesFiles(res)) {
            Document d;
            try (InputStream in = Files.newInputStream(f)) {
                d = parse(in);
            }
            boolean changed = false;
            // aapt2's <id name="x"/> is <item type="id" name="x"/> for aapt v1
            NodeList ids = d.getElementsByTagName("id");
            for (int i = ids.getLength() - 1; i >= 0; i--) {
                Element id = (Element) ids.item(i);
                Element item = d.createElement("item");
                item.setAttribute("type", "id");
                item.setAttribute("name", id.getAttribute("name"));
                id.getParentNode().replaceChild(item, id);
                changed = true;
            }
            // keep only the first definition of each attr
            NodeList attrs = d.getElementsByTagName("attr");
            for (int i = attrs.getLength() - 1; i >= 0; i--) {
                Element a = (Element) attrs.item(i);
                if (!definesAttr(a)) continue;
                String n = a.getAttribute("name");
                if (defined.contains(n)) {
                    if (a.getParentNode() == d.getDocumentElement()) {
                        a.getParentNode().removeChild(a);
                    } else {
                        a.removeAttribute("format");
                        while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
                    }
                    changed = true;
                } else {
                    mine.add(n);
                }
            }
            if (changed) {
                Transformer t = TransformerFactory.newInstance().newTransformer();
                t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                try (OutputStream out = Files.newOutputStream(f)) {
                    t.transform(new DOMSource(d), new StreamResult(out));
                }
            }
        }
        defined.addAll(mine);
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
