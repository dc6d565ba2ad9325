/*
 * Prepares an Android app module so that plain javac and Robolectric can build and test it. First,
 * main unpacks every AAR in parallel and copies its jars into the main or test class directory. It
 * compiles each library's resources once into a cached flat zip, compiles the app's resources
 * fresh on every run, and links them all against the framework APK with aapt2. The link step
 * produces the resource APK, R.java and R.txt. R.txt then feeds the per-library R classes, the
 * parsed layouts feed the generated binding classes, and the manifest and APK paths go into a
 * properties file for the tests. The static fields base, target and pkg are assigned at the top of
 * main and read by nearly every other method, so no other method works before main has set them.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * What Android's Gradle build does before javac, done for Maven: unpacks the AARs onto the class path,
 * compiles and links the resources with aapt2 (R for the app and for each library), generates the view and
 * data bindings that the sources lack from their layouts, and tells Robolectric where the packaged app is.
 * Run by the build: java tools/AndroidPrep.java <basedir> <build dir> <package> <minSdk> <targetSdk>
 */
public class AndroidPrep {
    /**
     * Set once from the command-line arguments at the start of main, then read by the helpers and
     * by Bindings; they stay null until main assigns them.
     */
    static Path base, target;
    static String pkg;

    /**
     * Expects exactly the five arguments in the documented order; fewer throw
     * ArrayIndexOutOfBoundsException. The SDK levels are never parsed and are handed as text to
     * aapt2 and to the manifest.
     */
    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        pkg = args[2];
        String minSdk = args[3], targetSdk = args[4];
        // Must come before any aapt2 call, because it installs aapt2 and the framework APK when
        // either is missing.
        String aapt2 = findAapt2();
        // The same fixed path that findAapt2 checks; it is passed to link with -I as the platform
        // resources to build against.
        Path frameworkRes = Paths.get("/usr/share/android-framework-res/framework-res.apk");

        // list returns an empty, sorted list for a missing folder, so a build with no AARs submits
        // no jobs and links only the app.
        List<Path> mainAars = list(target.resolve("aar/main")), testAars = list(target.resolve("aar/test"));
        Path unpacked = target.resolve("aar-unpacked");
        // Daemon threads, one per processor, so a thread left in the pool can never keep the JVM
        // from exiting.
        ExecutorService pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(),
                r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
        List<Future<?>> jobs = new ArrayList<>();
        // Main and test AARs share the unpacked folder but copy their jars into different class
        // directories; the marker file is named after that directory, so the same AAR used by both
        // is handled once for each.
        for (Path aar : mainAars) jobs.add(pool.submit(() -> unpack(aar, unpacked, target.resolve("classes"))));
        for (Path aar : testAars) jobs.add(pool.submit(() -> unpack(aar, unpacked, target.resolve("test-classes"))));
        // Rethrows the first failed unpack as an ExecutionException and empties the list so it can
        // collect the compile jobs.
        waitAll(jobs);

        // Library resources, compiled once per AAR; the app's own resources each time.
        Path flat = target.resolve("aapt/flat");
        Files.createDirectories(flat);
        List<String> libFlats = new ArrayList<>();
        // libFlats lists every library that has resources, including those whose zip is already
        // cached, so the link step always receives all of them.
        for (Path aar : mainAars) {
            Path dir = unpacked.resolve(stem(aar));
            Path res = dir.resolve("res");
            // Libraries with no res folder, or an empty one, get no flat zip and no -R argument.
            if (!Files.isDirectory(res) || list(res).isEmpty()) continue;
            Path out = flat.resolve(stem(aar) + ".zip");
            libFlats.add(out.toString());
            // The existing zip is the cache; deleting it is what forces a recompile of that
            // library.
            if (Files.exists(out)) continue;
            jobs.add(pool.submit(() -> {
                Path src = res;
                // Compiles from a rewritten copy when the folder uses macros, has folders for APIs
                // above the framework's, or declares lStar; otherwise it compiles the unpacked
                // folder directly.
                if (hasMacros(res) || hasNewerThanFramework(res)) src = expandMacros(res, target.resolve("aapt/res-expanded/" + stem(aar)));
                run(aapt2, "compile", "--dir", src.toString(), "-o", out.toString());
                return null;
            }));
        }
        // Waits for the compile jobs; the pool is not needed afterwards, so it is shut down.
        waitAll(jobs);
        pool.shutdown();
        // Sorting by path keeps the order of the -R overlays the same on every run, which matters
        // because aapt2 lets a later overlay win a conflict.
        Collections.sort(libFlats);
        // The app's resources always go through the stripped copy, because aapt2 cannot read the
        // layout and data wrapper of data-binding layouts.
        Path appRes = dataBindingStripped(base.resolve("src/main/res"), target.resolve("aapt/res-app"));
        Path appFlat = flat.resolve("app.zip");
        // Unlike the library zips, the app's zip is never reused, so edits to app resources always
        // reach the link.
        Files.deleteIfExists(appFlat);
        run(aapt2, "compile", "--dir", appRes.toString(), "-o", appFlat.toString());

        // The link needs a manifest that declares the package and the SDK levels, and
        // writeManifest adds them when the source manifest lacks them.
        Path manifest = writeManifest(minSdk, targetSdk);
        Path rDir = target.resolve("generated-sources/r");
        // Wiping the folder also removes last run's library R classes and generated bindings,
        // since Bindings writes into the same directory.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        // --non-final-ids keeps the R fields non-final, which matches the non-final fields written
        // by writeLibraryRs. R.txt is the input of writeLibraryRs, and app.ap_ is the resource APK
        // named in the test config.
        List<String> link = new ArrayList<>(List.of(aapt2, "link", "-o", target.resolve("aapt/app.ap_").toString(),
                "-I", frameworkRes.toString(), "--manifest", manifest.toString(),
                "--min-sdk-version", minSdk, "--target-sdk-version", targetSdk, "--auto-add-overlay", "--non-final-ids",
                "--java", rDir.toString(), "--output-text-symbols", target.resolve("aapt/R.txt").toString()));
        Path stableIds = base.resolve("src/main/stable-ids.txt"); // numeric ids the code uses keep their values
        if (Files.exists(stableIds)) { link.add("--stable-ids"); link.add(stableIds.toString()); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { link.add("-A"); link.add(assets.toString()); }
        // The app's zip goes last, so with overlay semantics its resources override any library
        // resource of the same name.
        for (String f : libFlats) { link.add("-R"); link.add(f); }
        link.add("-R"); link.add(appFlat.toString());
        run(link.toArray(new String[0]));

        // The order is required: writeLibraryRs reads the R.txt written by the link, and the
        // bindings go into the freshly cleared R folder.
        writeLibraryRs(mainAars, unpacked, rDir);
        new Bindings(rDir).generate();
        writeTestConfig(manifest);
    }

    // ---------------------------------------------------------------- AARs

    static Object unpack(Path aar, Path unpacked, Path classes) throws IOException {
        Path dir = unpacked.resolve(stem(aar));
        // The marker is written only after every file and jar entry has been copied, so an unpack
        // that was interrupted is redone in full next time.
        Path done = dir.resolve(".done-" + classes.getFileName());
        if (Files.exists(done)) return null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (e.isDirectory()) continue;
                // Entries are normalized, and any whose path would land outside the AAR's own
                // folder are skipped.
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
            }
        }
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        // Jars bundled under libs/ are merged into the class directory together with classes.jar.
        if (Files.isDirectory(dir.resolve("libs"))) for (Path p : list(dir.resolve("libs"))) if (p.toString().endsWith(".jar")) jars.add(p);
        for (Path jar : jars) {
            try (ZipFile zip = new ZipFile(jar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    // Every jar carries its own manifest, and some carry module-info, so copying
                    // these into the shared class folder would only overwrite one jar's copy with
                    // the next; they are left out. Other clashing classes are replaced by the last
                    // jar copied.
                    if (e.isDirectory() || n.endsWith("module-info.class") || n.equals("META-INF/MANIFEST.MF")) continue;
                    Path out = classes.resolve(n).normalize();
                    if (!out.startsWith(classes)) continue;
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
                }
            }
        }
        // Creates the folder even when the AAR held no files, so the marker can still be written.
        Files.createDirectories(dir);
        Files.writeString(done, "");
        return null;
    }

    /**
     * A copy of the app's resources in which each data-binding layout is the plain view tree inside its
     * {@code <layout>} element, without the {@code <data>} block, as Android's build hands it to aapt2.
     */
    static Path dataBindingStripped(Path res, Path out) throws Exception {
        // Rebuilt from scratch each run, so resources deleted from the source folder do not linger
        // in the copy.
        deleteTree(out);
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        javax.xml.transform.Transformer writer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
        for (Path p : files) {
            Path dest = out.resolve(res.relativize(p));
            Files.createDirectories(dest.getParent());
            // A layout is any XML file in a folder whose name starts with layout, which includes
            // qualified folders such as layout-land.
            boolean layout = p.getParent().getFileName().toString().startsWith("layout") && p.toString().endsWith(".xml");
            // A cheap text check avoids parsing most files; every file that is not a data-binding
            // layout is copied byte for byte.
            if (!layout || !Files.readString(p).contains("<layout")) { Files.copy(p, dest); continue; }
            Document doc = factory.newDocumentBuilder().parse(p.toFile());
            Element root = doc.getDocumentElement();
            // A file that merely mentions <layout but has a different root element is copied
            // unchanged.
            if (!root.getTagName().equals("layout")) { Files.copy(p, dest); continue; }
            Element view = null;
            // The first element child that is not <data> becomes the new document root, so the
            // <data> block is dropped together with the wrapper.
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element && !((Element) n).getTagName().equals("data")) { view = (Element) n; break; }
            // The factory is not namespace-aware, so xmlns declarations show up as ordinary
            // attributes. Each one the view does not already declare is copied onto it, so
            // prefixes such as android: stay bound once <layout> is gone.
            NamedNodeMap attrs = root.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr a = (Attr) attrs.item(i);
                if (a.getName().startsWith("xmlns") && !view.hasAttribute(a.getName())) view.setAttribute(a.getName(), a.getValue());
            }
            doc.replaceChild(view, root);
            // The default Transformer writes the modified DOM unchanged to the destination path.
            writer.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(dest.toFile()));
        }
        return out;
    }

    /** Material's values use <macro>, which this aapt2 predates: expand them as newer aapt2 does. */
    static boolean hasMacros(Path res) throws IOException {
        // A plain text search for "<macro " in any XML file; a file that cannot be read counts as
        // having none.
        try (Stream<Path> s = Files.walk(res)) {
            return s.filter(p -> p.toString().endsWith(".xml")).anyMatch(p -> {
                try { return Files.readString(p).contains("<macro "); } catch (IOException e) { return false; }
            });
        }
    }

    /** Debian's framework-res is API 29: a library's folders for newer APIs name framework resources it lacks. */
    static final Pattern NEWER = Pattern.compile(".*-v(\\d+)$");

    /**
     * Matched only as this exact text. Its presence in values.xml alone triggers expandMacros,
     * which deletes this line.
     */
    static final String LSTAR = "<attr name=\"android:lStar\"/>";

    /**
     * Looks only at the folder's own name. For example, values-v31 gives 31, which is above 29, so
     * the folder is newer; values-v21 and drawable are not.
     */
    static boolean newer(Path dir) {
        Matcher m = NEWER.matcher(dir.getFileName().toString());
        return m.matches() && Integer.parseInt(m.group(1)) > 29;
    }

    /**
     * Checks only the top-level resource folders and the library's merged values.xml.
     */
    static boolean hasNewerThanFramework(Path res) throws IOException {
        return list(res).stream().anyMatch(AndroidPrep::newer)
                || Files.exists(res.resolve("values/values.xml")) && Files.readString(res.resolve("values/values.xml")).contains(LSTAR);
    }

    /** A copy of the resources without the newer-API folders, with material's macros expanded. */
    static Path expandMacros(Path res, Path out) throws IOException {
        // Works in two passes: the first gathers every macro definition from the kept XML files
        // into one map, where a later duplicate name overwrites an earlier one; the second writes
        // the rewritten copies.
        Map<String, String> macros = new HashMap<>();
        // Only definitions whose body contains no '<' are recognized, and the body is trimmed
        // before use.
        Pattern def = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            // Files whose own folder is a newer-API folder are filtered out here, so they are
            // neither scanned for macros nor copied.
            files = s.filter(Files::isRegularFile).filter(p -> !newer(p.getParent())).collect(Collectors.toList());
        }
        for (Path p : files) {
            if (!p.toString().endsWith(".xml")) continue;
            Matcher m = def.matcher(Files.readString(p));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        deleteTree(out);
        Pattern use = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        for (Path p : files) {
            Path dest = out.resolve(res.relativize(p));
            Files.createDirectories(dest.getParent());
            if (!p.toString().endsWith(".xml")) { Files.copy(p, dest); continue; }
            // Macro definitions and the lStar declaration are deleted from every XML file, and
            // non-XML files are copied unchanged.
            String text = def.matcher(Files.readString(p)).replaceAll("").replace(LSTAR, "");
            // Given <macro name="a">@dimen/b</macro>, every @macro/a becomes @dimen/b. An unknown
            // name is left as it was, and quoteReplacement stops $ or \ in a value from being read
            // as group references.
            text = use.matcher(text).replaceAll(m -> Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group(0))));
            Files.writeString(dest, text);
        }
        return out;
    }

    /** One R per library package, holding that library's own symbols with the app's ids. */
    static void writeLibraryRs(List<Path> aars, Path unpacked, Path rDir) throws Exception {
        // Each R.txt line reads type, resource type, name and value, for example "int string title
        // 0x7f...". The map keys lines by resource type plus name, and lines with fewer than four
        // fields are skipped.
        Map<String, String> appIds = new HashMap<>();
        for (String line : Files.readAllLines(target.resolve("aapt/R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) appIds.put(f[1] + " " + f[2], line);
        }
        // Seeded with the app package, so a library declaring the app's package, or a package
        // already written, is skipped.
        Set<String> done = new HashSet<>(Set.of(pkg));
        for (Path aar : aars) {
            Path dir = unpacked.resolve(stem(aar));
            Path rTxt = dir.resolve("R.txt");
            // Libraries without an R.txt, or with an empty one, get no R class.
            if (!Files.exists(rTxt) || Files.size(rTxt) == 0) continue;
            String libPkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // Libraries whose manifest is missing or declares no package are skipped.
            if (libPkg == null || !done.add(libPkg)) continue;
            if (Files.exists(base.resolve("src/main/java").resolve(libPkg.replace('.', '/')).resolve("R.java"))) continue; // the sources hold it
            Map<String, List<String>> byType = new TreeMap<>();
            for (String line : Files.readAllLines(rTxt)) {
                String[] f = line.split(" ", 4);
                if (f.length < 3) continue;
                // A library's own R.txt values do not match this link, so each of its symbols
                // takes the type and value that the app link assigned to the same resource type
                // and name.
                String app = appIds.get(f[1] + " " + f[2]);
                // For example, a failed lookup of styleable "X_android_y" is retried as "X_y".
                if (app == null) app = appIds.get(f[1] + " " + f[2].replace("_android_", "_")); // an API 31+ attribute dropped above
                // Symbols the app link did not produce are left out of the library R.
                if (app == null) continue;
                String[] a = app.split(" ", 4);
                // a[0] is the app's Java type (int or int[]) and a[3] the app's value. The TreeMap
                // writes the nested classes sorted by resource type.
                byType.computeIfAbsent(f[1], k -> new ArrayList<>())
                        .add("    public static " + a[0] + " " + f[2] + " = " + a[3] + ";");
            }
            Path file = rDir.resolve(libPkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            StringBuilder sb = new StringBuilder("package " + libPkg + ";\n\npublic final class R {\n");
            for (Map.Entry<String, List<String>> e : byType.entrySet()) {
                sb.append("  public static final class ").append(e.getKey()).append(" {\n");
                for (String l : e.getValue()) sb.append("  ").append(l).append('\n');
                sb.append("  }\n");
            }
            Files.writeString(file, sb.append("}\n").toString());
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Takes the first package="..." anywhere in the file; it returns null when the file or the
        // attribute is absent.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static Path writeManifest(String minSdk, String targetSdk) throws IOException {
        String text = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        // Adds the package right after the first "<manifest" only if the text contains no package=
        // at all.
        if (!text.contains("package=")) text = text.replaceFirst("<manifest", "<manifest package=\"" + pkg + "\"");
        // Puts uses-sdk directly after the opening manifest tag when the manifest has none; an
        // existing uses-sdk is kept as it is.
        if (!text.contains("<uses-sdk")) text = text.replaceFirst("(<manifest[^>]*>)",
                "$1\n    <uses-sdk android:minSdkVersion=\"" + minSdk + "\" android:targetSdkVersion=\"" + targetSdk + "\"/>");
        Path out = target.resolve("aapt/AndroidManifest.xml");
        Files.createDirectories(out.getParent());
        Files.writeString(out, text);
        return out;
    }

    static void writeTestConfig(Path manifest) throws IOException {
        // Written under test-classes so the properties file is on the test class path, where
        // Robolectric reads the merged manifest, resource APK and package from it.
        Path file = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "android_merged_manifest=" + manifest + "\nandroid_resource_apk="
                + target.resolve("aapt/app.ap_") + "\nandroid_custom_package=" + pkg + "\n");
    }

    // ---------------------------------------------------------------- bindings

    /** View and data bindings for the layouts whose binding the sources do not hold, as Android's build makes them. */
    static class Bindings {
        /**
         * The generated sources root that main passes in, the same folder as the R classes.
         */
        final Path out;
        final Path sources = base.resolve("src/main/java");
        final String bindingPkg = "com.ai.photoart.fx.databinding";
        /**
         * Keyed by layout file name; the TreeMap makes binding generation run in name order, and
         * dataLayouts holds the names whose root is <layout>.
         */
        final Map<String, Element> layouts = new TreeMap<>();
        final Set<String> dataLayouts = new HashSet<>();

        Bindings(Path out) { this.out = out; }

        void generate() throws Exception {
            Path dir = base.resolve("src/main/res/layout");
            // Only the unqualified layout folder is read, so layouts that exist only in qualified
            // folders get no binding.
            if (!Files.isDirectory(dir)) return;
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // Namespace-unaware parsing keeps prefixed attribute names as literal text, so lookups
            // such as "android:id" and "tools:viewBindingIgnore" depend on those exact prefixes.
            f.setNamespaceAware(false);
            for (Path p : list(dir)) {
                if (!p.toString().endsWith(".xml")) continue;
                // Removes every ".xml" in the name, not just the suffix.
                String name = p.getFileName().toString().replace(".xml", "");
                Element root = f.newDocumentBuilder().parse(p.toFile()).getDocumentElement();
                layouts.put(name, root);
                if (root.getTagName().equals("layout")) dataLayouts.add(name);
            }
            Path pkgDir = out.resolve(bindingPkg.replace('.', '/'));
            Files.createDirectories(pkgDir);
            for (Map.Entry<String, Element> e : layouts.entrySet()) {
                String cls = className(e.getKey()) + "Binding";
                // An ignored layout gets neither a binding nor an Impl class.
                if (e.getValue().getAttribute("tools:viewBindingIgnore").equals("true")) continue;
                boolean data = dataLayouts.contains(e.getKey());
                // A class that already exists in the sources wins; the Impl is checked separately,
                // so a hand-written base can still get a generated Impl.
                if (!exists(cls)) Files.writeString(pkgDir.resolve(cls + ".java"), data ? dataBase(e.getKey(), cls) : viewBinding(e.getKey(), cls));
                if (data && !exists(cls + "Impl")) Files.writeString(pkgDir.resolve(cls + "Impl.java"), dataImpl(e.getKey(), cls));
            }
            // The given mapper knows the binding layouts of its own build; the layouts bound here besides get a mapper of their own.
            Set<String> mapped = new HashSet<>();
            // Every R.layout name that the given mapper mentions counts as already handled.
            Path given = sources.resolve("com/ai/photoart/fx/DataBinderMapperImpl.java");
            if (Files.exists(given)) {
                Matcher m = Pattern.compile("R\\.layout\\.(\\w+)").matcher(Files.readString(given));
                while (m.find()) mapped.add(m.group(1));
            }
            StringBuilder extra = new StringBuilder();
            // Only data-binding layouts missing from the given mapper get an entry, each creating
            // its Impl; dataLayouts is a HashSet, so the order of entries is unspecified.
            for (String layout : dataLayouts) {
                if (mapped.contains(layout)) continue;
                extra.append("      if (layoutId == com.generator.art.ai.R.layout.").append(layout).append(") return new ")
                        .append(bindingPkg).append('.').append(className(layout)).append("BindingImpl(component, view);\n");
            }
            // The merged mapper asks the given mapper first and then Generated, which answers only
            // by layout id and returns null or 0 for everything else.
            String mapper = "package androidx.databinding;\n\npublic class DataBinderMapperImpl extends MergedDataBinderMapper {\n"
                    + "  DataBinderMapperImpl() {\n    addMapper(new com.ai.photoart.fx.DataBinderMapperImpl());\n    addMapper(new Generated());\n  }\n\n"
                    + "  static class Generated extends DataBinderMapper {\n"
                    + "    @Override\n    public ViewDataBinding getDataBinder(DataBindingComponent component, android.view.View view, int layoutId) {\n"
                    + extra + "      return null;\n    }\n\n"
                    + "    @Override\n    public ViewDataBinding getDataBinder(DataBindingComponent component, android.view.View[] views, int layoutId) {\n      return null;\n    }\n\n"
                    + "    @Override\n    public int getLayoutId(String tag) {\n      return 0;\n    }\n\n"
                    + "    @Override\n    public String convertBrIdToString(int id) {\n      return null;\n    }\n  }\n}\n";
            Path m = out.resolve("androidx/databinding/DataBinderMapperImpl.java");
            Files.createDirectories(m.getParent());
            Files.writeString(m, mapper);
            // A BR holding only _all = 0 is written so references to this class compile.
            Path br = out.resolve("androidx/databinding/library/baseAdapters");
            Files.createDirectories(br);
            Files.writeString(br.resolve("BR.java"), "package androidx.databinding.library.baseAdapters;\n\npublic class BR {\n  public static final int _all = 0;\n}\n");
        }

        /**
         * True when the binding package in src/main/java already holds a source file for this
         * class.
         */
        boolean exists(String cls) {
            return Files.exists(sources.resolve(bindingPkg.replace('.', '/')).resolve(cls + ".java"));
        }

        /**
         * Splits on underscores and capitalizes each non-empty part, so activity_main becomes
         * ActivityMain and a__b becomes AB.
         */
        static String className(String layout) {
            StringBuilder sb = new StringBuilder();
            for (String part : layout.split("_")) if (!part.isEmpty()) sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            return sb.toString();
        }

        /**
         * Lowercases the first letter of the class form, so btn_ok becomes btnOk.
         */
        static String fieldName(String id) {
            String c = className(id);
            return Character.toLowerCase(c.charAt(0)) + c.substring(1);
        }

        /**
         * A <view> tag takes its type from the class attribute, dotted names are used as written,
         * a few known names map to android.view or android.webkit, and any other name is taken as
         * an android.widget class, for example TextView becomes android.widget.TextView.
         */
        static String viewType(Element e) {
            String tag = e.getTagName();
            if (tag.equals("view")) tag = e.getAttribute("class");
            if (tag.contains(".")) return tag;
            switch (tag) {
                case "View": case "ViewStub": case "SurfaceView": case "TextureView": return "android.view." + tag;
                case "WebView": return "android.webkit.WebView";
                default: return "android.widget." + tag;
            }
        }

        /**
         * Keeps the text after the first '/', so "@+id/title" becomes title; a value without '/'
         * is kept whole, and a missing attribute gives null.
         */
        static String id(Element e) {
            String id = e.getAttribute("android:id");
            if (id.isEmpty()) return null;
            return id.substring(id.indexOf('/') + 1);
        }

        /** The views with ids, depth first, and the included layouts with ids. */
        void collect(Element e, List<String[]> views, boolean isRoot) {
            String id = id(e);
            if (e.getTagName().equals("include")) {
                String layout = e.getAttribute("layout");
                layout = layout.substring(layout.indexOf('/') + 1);
                if (id != null) views.add(new String[]{id, className(layout) + "Binding", "include", layout});
                return;
            }
            // Merge and fragment tags are never recorded themselves, but their children are still
            // walked.
            if (id != null && !e.getTagName().equals("merge") && !e.getTagName().equals("fragment"))
                views.add(new String[]{id, viewType(e), isRoot ? "root" : "view", null});
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) collect((Element) n, views, false);
        }

        /**
         * Plain layouts are their own view root; for <layout> it is the first element that is not
         * <data>.
         */
        Element viewRoot(Element root) {
            if (!root.getTagName().equals("layout")) return root;
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element && !((Element) n).getTagName().equals("data")) return (Element) n;
            throw new IllegalStateException("layout without a view");
        }

        String viewBinding(String layout, String cls) {
            Element root = viewRoot(layouts.get(layout));
            // A merge root has no single view, so the root is typed as View and bind takes the
            // parent.
            boolean merge = root.getTagName().equals("merge");
            String rootType = merge ? "android.view.View" : viewType(root);
            List<String[]> views = new ArrayList<>();
            collect(root, views, true);
            Map<String, String[]> byField = new LinkedHashMap<>();
            // Ids that map to the same field name keep only the first view in depth-first order.
            for (String[] v : views) byField.putIfAbsent(fieldName(v[0]), v);
            StringBuilder sb = new StringBuilder("package " + bindingPkg + ";\n\n");
            sb.append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n");
            sb.append("import androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\n");
            sb.append("import androidx.viewbinding.ViewBinding;\nimport androidx.viewbinding.ViewBindings;\n");
            sb.append("import com.generator.art.ai.R;\n\n");
            sb.append("public final class ").append(cls).append(" implements ViewBinding {\n");
            sb.append("  @NonNull\n  private final ").append(rootType).append(" rootView_;\n\n");
            for (Map.Entry<String, String[]> e : byField.entrySet())
                sb.append("  @NonNull\n  public final ").append(e.getValue()[1]).append(' ').append(e.getKey()).append(";\n\n");
            sb.append("  private ").append(cls).append("(@NonNull ").append(rootType).append(" rootView_");
            for (Map.Entry<String, String[]> e : byField.entrySet()) sb.append(", @NonNull ").append(e.getValue()[1]).append(' ').append(e.getKey());
            sb.append(") {\n    this.rootView_ = rootView_;\n");
            for (String f : byField.keySet()) sb.append("    this.").append(f).append(" = ").append(f).append(";\n");
            sb.append("  }\n\n  @Override\n  @NonNull\n  public ").append(rootType).append(" getRoot() {\n    return rootView_;\n  }\n\n");
            // A merge layout is inflated straight into the required parent, and the parent is then
            // bound.
            if (merge) {
                sb.append("  @NonNull\n  public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {\n");
                sb.append("    inflater.inflate(R.layout.").append(layout).append(", parent);\n    return bind(parent);\n  }\n\n");
            } else {
                // A normal layout is inflated without attaching, added to the parent only on
                // request, and then bound from its own root.
                sb.append("  @NonNull\n  public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater) {\n    return inflate(inflater, null, false);\n  }\n\n");
                sb.append("  @NonNull\n  public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {\n");
                sb.append("    View root = inflater.inflate(R.layout.").append(layout).append(", parent, false);\n");
                sb.append("    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n\n");
            }
            sb.append("  @NonNull\n  public static ").append(cls).append(" bind(@NonNull View rootView) {\n");
            // allMatch is also true for a layout without ids, so a layout whose only id is its
            // root, or that has none, gets a bind that just casts rootView.
            if (byField.values().stream().allMatch(v -> v[2].equals("root"))) {
                sb.append("    if (rootView == null) {\n      throw new NullPointerException(\"rootView\");\n    }\n");
                sb.append("    return new ").append(cls).append("((").append(rootType).append(") rootView");
                for (String f : byField.keySet()) sb.append(", (").append(rootType).append(") rootView");
                return sb.append(");\n  }\n}\n").toString();
            }
            // Each lookup stores its id before searching, so when a break leaves the labeled
            // block, id names the missing view and its resource name goes into the exception.
            sb.append("    int id;\n    missingId: {\n");
            for (Map.Entry<String, String[]> e : byField.entrySet()) {
                String f = e.getKey(); String[] v = e.getValue();
                if (v[2].equals("root")) {
                    // The root's own field is rootView itself, cast to its type, so it needs no
                    // lookup.
                    sb.append("      ").append(v[1]).append(' ').append(f).append(" = (").append(v[1]).append(") rootView;\n");
                    continue;
                }
                sb.append("      id = R.id.").append(v[0]).append(";\n");
                // For an include, the included view is found first and then bound with that
                // layout's binding class.
                if (v[2].equals("include")) {
                    sb.append("      View ").append(f).append("View = ViewBindings.findChildViewById(rootView, id);\n");
                    sb.append("      if (").append(f).append("View == null) {\n        break missingId;\n      }\n");
                    sb.append("      ").append(v[1]).append(' ').append(f).append(" = ").append(v[1]).append(".bind(").append(f).append("View);\n");
                } else {
                    sb.append("      ").append(v[1]).append(' ').append(f).append(" = ViewBindings.findChildViewById(rootView, id);\n");
                    sb.append("      if (").append(f).append(" == null) {\n        break missingId;\n      }\n");
                }
            }
            sb.append("      return new ").append(cls).append("((").append(rootType).append(") rootView");
            for (String f : byField.keySet()) sb.append(", ").append(f);
            sb.append(");\n    }\n    String missingId = rootView.getResources().getResourceName(id);\n");
            sb.append("    throw new NullPointerException(\"Missing required view with ID: \".concat(missingId));\n  }\n}\n");
            return sb.toString();
        }

        /**
         * Returns each <variable> of the <data> block as {name, type} in document order; a layout
         * without <data> gives an empty list.
         */
        List<String[]> variables(String layout) {
            List<String[]> vars = new ArrayList<>();
            Element root = layouts.get(layout);
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element) || !((Element) n).getTagName().equals("data")) continue;
                for (Node v = n.getFirstChild(); v != null; v = v.getNextSibling())
                    if (v instanceof Element && ((Element) v).getTagName().equals("variable"))
                        vars.add(new String[]{((Element) v).getAttribute("name"), ((Element) v).getAttribute("type")});
            }
            return vars;
        }

        /** The views with ids in document order (the root first when it has one), as the binding indexes them. */
        List<String[]> dataViews(String layout) {
            // Removes duplicate field names in the same way viewBinding does, so both kinds of
            // binding expose the same fields.
            List<String[]> views = new ArrayList<>();
            collect(viewRoot(layouts.get(layout)), views, true);
            Map<String, String[]> byField = new LinkedHashMap<>();
            for (String[] v : views) byField.putIfAbsent(fieldName(v[0]), v);
            return new ArrayList<>(byField.values());
        }

        /** The base class takes its views sorted by field name, as Android's generator writes it. */
        static List<String[]> byFieldName(List<String[]> views) {
            // Relies on String order of the field names, so views named title, btn and container
            // are passed as btn, container, title.
            List<String[]> sorted = new ArrayList<>(views);
            sorted.sort(Comparator.comparing(v -> fieldName(v[0])));
            return sorted;
        }

        /** The order the base class takes its views in: a given base's own constructor, else sorted by field name. */
        List<String[]> baseOrder(String cls, List<String[]> views) throws IOException {
            // Only a base class found in the sources can fix a different order; otherwise dataBase
            // and this method both fall back to byFieldName, so the Impl's super call always
            // matches the base constructor.
            Path given = sources.resolve(bindingPkg.replace('.', '/')).resolve(cls + ".java");
            if (!Files.exists(given)) return byFieldName(views);
            // The text after _localFieldCount is split at commas, and the last word of each
            // parameter is the field name it matches; parameters naming no collected view are
            // dropped.
            Matcher m = Pattern.compile("protected " + cls + "\\(Object _bindingComponent,\\s*View _root,\\s*int _localFieldCount([^)]*)\\)").matcher(Files.readString(given));
            if (!m.find()) return byFieldName(views);
            List<String[]> ordered = new ArrayList<>();
            for (String param : m.group(1).split(",")) {
                String[] words = param.trim().split("\\s+");
                if (words.length < 2) continue;
                for (String[] v : views) if (fieldName(v[0]).equals(words[words.length - 1])) ordered.add(v);
            }
            return ordered;
        }

        /** Index of each view in the bindings array: the root is 0, the others follow from 1 in document order. */
        static Map<String, Integer> indexes(List<String[]> views) {
            // For example, views [container as root, title, btn] give container 0, title 1, btn 2;
            // without a root id, slot 0 stays reserved for the root and the children still start
            // at 1.
            Map<String, Integer> index = new HashMap<>();
            int next = 1;
            for (String[] v : views) index.put(v[0], v[2].equals("root") ? 0 : next++);
            return index;
        }

        /**
         * Capitalizes only the first character, for example user becomes User.
         */
        static String cap(String s) { return Character.toUpperCase(s.charAt(0)) + s.substring(1); }

        String dataBase(String layout, String cls) {
            // Fields and constructor parameters follow field-name order, and each variable becomes
            // a protected m<Name> field with an abstract setter and a getter.
            List<String[]> views = byFieldName(dataViews(layout)), vars = variables(layout);
            StringBuilder sb = new StringBuilder("package " + bindingPkg + ";\n\n");
            sb.append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n");
            sb.append("import androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\n");
            sb.append("import androidx.databinding.Bindable;\nimport androidx.databinding.DataBindingUtil;\nimport androidx.databinding.ViewDataBinding;\n\n");
            sb.append("import com.generator.art.ai.R;\n\n");
            sb.append("public abstract class ").append(cls).append(" extends ViewDataBinding {\n");
            for (String[] v : views) sb.append("    @NonNull\n    public final ").append(v[1]).append(' ').append(fieldName(v[0])).append(";\n");
            for (String[] v : vars) sb.append("    @Bindable\n    protected ").append(v[1]).append(" m").append(cap(v[0])).append(";\n");
            sb.append("    protected ").append(cls).append("(Object _bindingComponent, View _root, int _localFieldCount");
            for (String[] v : views) sb.append("\n        , ").append(v[1]).append(' ').append(fieldName(v[0]));
            sb.append("\n    ) {\n        super(_bindingComponent, _root, _localFieldCount);\n");
            for (String[] v : views) sb.append("        this.").append(fieldName(v[0])).append(" = ").append(fieldName(v[0])).append(";\n");
            sb.append("    }\n");
            for (String[] v : vars) {
                sb.append("    public abstract void set").append(cap(v[0])).append("(@Nullable ").append(v[1]).append(' ').append(v[0]).append(");\n");
                sb.append("    @Nullable\n    public ").append(v[1]).append(" get").append(cap(v[0])).append("() {\n        return m").append(cap(v[0])).append(";\n    }\n");
            }
            // inflate and bind go through the ViewDataBinding and DataBindingUtil entry points
            // with the default component, and both use this layout's R id.
            String l = "R.layout." + layout;
            sb.append("    @NonNull\n    public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {\n");
            sb.append("        return ViewDataBinding.<").append(cls).append(">inflateInternal(inflater, ").append(l).append(", root, attachToRoot, DataBindingUtil.getDefaultComponent());\n    }\n");
            sb.append("    @NonNull\n    public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater) {\n");
            sb.append("        return ViewDataBinding.<").append(cls).append(">inflateInternal(inflater, ").append(l).append(", null, false, DataBindingUtil.getDefaultComponent());\n    }\n");
            sb.append("    public static ").append(cls).append(" bind(@NonNull View view) {\n");
            sb.append("        return (").append(cls).append(") bind(DataBindingUtil.getDefaultComponent(), view, ").append(l).append(");\n    }\n}\n");
            return sb.toString();
        }

        String dataImpl(String layout, String cls) throws IOException {
            List<String[]> views = dataViews(layout), vars = variables(layout);
            Map<String, Integer> index = indexes(views);
            List<String[]> children = new ArrayList<>(views);
            children.removeIf(v -> v[2].equals("root"));
            // The bindings array needs one slot per non-root view plus slot 0 for the root, which
            // is reserved even when the root has no id.
            int count = children.size() + 1;
            Element root = viewRoot(layouts.get(layout));
            String rootType = viewType(root);
            StringBuilder sb = new StringBuilder("package " + bindingPkg + ";\n\n");
            sb.append("import android.view.View;\n\nimport androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\n\n");
            sb.append("import com.generator.art.ai.R;\n\n");
            sb.append("public class ").append(cls).append("Impl extends ").append(cls).append(" {\n\n");
            // Only included data-binding layouts are registered in sIncludes so that mapBindings
            // creates their bindings; included view-binding layouts are left as plain views.
            boolean includes = children.stream().anyMatch(v -> v[2].equals("include") && dataLayouts.contains(v[3]));
            sb.append("    @Nullable\n    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;\n");
            sb.append("    @Nullable\n    private static final android.util.SparseIntArray sViewsWithIds;\n    static {\n");
            if (includes) {
                sb.append("        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(").append(count).append(");\n");
                for (String[] v : children) if (v[2].equals("include") && dataLayouts.contains(v[3]))
                    sb.append("        sIncludes.setIncludes(").append(index.get(v[0])).append(", new String[] {\"").append(v[3]).append("\"}, new int[] {")
                            .append(index.get(v[0])).append("}, new int[] {R.layout.").append(v[3]).append("});\n");
            } else {
                sb.append("        sIncludes = null;\n");
            }
            sb.append("        sViewsWithIds = new android.util.SparseIntArray();\n");
            // Maps each non-root id to its slot, which lets mapBindings fill the array while it
            // walks the inflated tree.
            for (String[] v : children) sb.append("        sViewsWithIds.put(R.id.").append(v[0]).append(", ").append(index.get(v[0])).append(");\n");
            sb.append("    }\n    @NonNull\n    private final ").append(rootType).append(" mboundView0;\n\n");
            sb.append("    public ").append(cls).append("Impl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {\n");
            sb.append("        this(bindingComponent, root, mapBindings(bindingComponent, root, ").append(count).append(", sIncludes, sViewsWithIds));\n    }\n");
            sb.append("    private ").append(cls).append("Impl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {\n");
            sb.append("        super(bindingComponent, root, 0");
            // Arguments follow baseOrder so they line up with the base constructor, and each one
            // reads the slot that indexes gave its view.
            for (String[] v : baseOrder(cls, views)) {
                int i = index.get(v[0]);
                // A slot left empty gives null rather than a call to bind on a missing view.
                if (v[2].equals("include") && !dataLayouts.contains(v[3])) // a view-binding layout: bound from its view
                    sb.append("\n            , bindings[").append(i).append("] != null ? ").append(v[1]).append(".bind((android.view.View) bindings[").append(i).append("]) : null");
                else sb.append("\n            , (").append(v[1]).append(") bindings[").append(i).append(']');
            }
            // Slot 0 holds the inflated root; its tag is cleared before setRootTag and
            // invalidateAll run.
            sb.append("\n            );\n        this.mboundView0 = (").append(rootType).append(") bindings[0];\n        this.mboundView0.setTag(null);\n");
            sb.append("        setRootTag(root);\n        invalidateAll();\n    }\n\n");
            // invalidateAll sets the flags to 1 and requests a rebind; the field initializer below
            // runs before this constructor body, so the all-ones start value is replaced at once.
            sb.append("    @Override\n    public void invalidateAll() {\n        synchronized(this) {\n            mDirtyFlags = 0x1L;\n        }\n        requestRebind();\n    }\n\n");
            sb.append("    @Override\n    public boolean hasPendingBindings() {\n        synchronized(this) {\n            return mDirtyFlags != 0;\n        }\n    }\n\n");
            sb.append("    @Override\n    public boolean setVariable(int variableId, @Nullable Object variable)  {\n        boolean variableSet = true;\n");
            // Variable ids are 1, 2, ... in the order of the <variable> elements, and any other id
            // leaves the variable unset and returns false.
            for (int i = 0; i < vars.size(); i++) {
                sb.append(i == 0 ? "        if (" : "        else if (").append(i + 1).append(" == variableId) {\n");
                sb.append("            set").append(cap(vars.get(i)[0])).append("((").append(vars.get(i)[1]).append(") variable);\n        }\n");
            }
            sb.append(vars.isEmpty() ? "        variableSet = false;\n" : "        else {\n            variableSet = false;\n        }\n");
            sb.append("        return variableSet;\n    }\n\n");
            // The setters only store the value; executeBindings clears the dirty flags and binds
            // no expressions.
            for (String[] v : vars)
                sb.append("    @Override\n    public void set").append(cap(v[0])).append("(@Nullable ").append(v[1]).append(' ').append(v[0])
                        .append(") {\n        this.m").append(cap(v[0])).append(" = ").append(v[0]).append(";\n    }\n\n");
            sb.append("    @Override\n    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {\n        return false;\n    }\n\n");
            sb.append("    @Override\n    protected void executeBindings() {\n        synchronized(this) {\n            mDirtyFlags = 0;\n        }\n    }\n");
            sb.append("    private long mDirtyFlags = 0xffffffffffffffffL;\n}\n");
            return sb.toString();
        }
    }

    // ---------------------------------------------------------------- helpers

    static String findAapt2() throws Exception {
        // If either the aapt2 binary or the framework APK is missing, both packages are installed
        // with apt-get, which needs an apt-based system and the rights to install; the fixed path
        // is returned either way.
        Path aapt2 = Paths.get("/usr/bin/aapt2");
        if (!Files.exists(aapt2) || !Files.exists(Paths.get("/usr/share/android-framework-res/framework-res.apk"))) {
            run("apt-get", "update", "-qq");
            run("apt-get", "install", "-y", "-qq", "--no-install-recommends", "aapt", "android-framework-res");
        }
        return aapt2.toString();
    }

    static void run(String... cmd) throws IOException, InterruptedException {
        // Merges stderr into stdout and reads all output before waitFor, so a chatty tool cannot
        // stall on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        // Lines containing "Unknown chunk type" are dropped from what gets shown.
        String shown = out.lines().filter(l -> !l.contains("Unknown chunk type")).collect(Collectors.joining("\n"));
        // A non-zero exit throws IOException with the command text cut to 200 characters, followed
        // by the filtered output.
        if (rc != 0) throw new IOException(String.join(" ", cmd).substring(0, Math.min(200, String.join(" ", cmd).length())) + " failed:\n" + shown);
        // After a successful run, output is printed only when it mentions "error".
        if (!shown.isBlank() && shown.contains("error")) System.err.println(shown);
    }

    /**
     * Waits in submission order, so the first failed job surfaces as an ExecutionException and
     * later jobs are not awaited; clearing lets the caller reuse the list.
     */
    static void waitAll(List<Future<?>> jobs) throws Exception {
        for (Future<?> f : jobs) f.get();
        jobs.clear();
    }

    /**
     * Sorted so AAR and folder order, and with it the -R order, is the same on every run.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) { return s.sorted().collect(Collectors.toList()); }
    }

    /**
     * Drops only the last extension, so foo-1.2.aar becomes foo-1.2, which names both the unpack
     * folder and the flat zip.
     */
    static String stem(Path p) {
        String n = p.getFileName().toString();
        return n.substring(0, n.lastIndexOf('.'));
    }

    /**
     * Reverse path order deletes children before their folders; a missing path is a no-op.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
