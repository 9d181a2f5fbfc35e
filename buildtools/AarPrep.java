/*
 * AarPrep: the Android-specific glue of the Maven build, run by exec-maven-plugin in the
 * generate-sources phase with the JDK's single-file source launcher ("java AarPrep.java k=v ...").
 * Only JDK classes are used, so it needs no compilation step and no extra dependency.
 *
 *  1. reads the ordered AAR lists that maven-dependency-plugin:build-classpath wrote
 *     (runtime scope, test scope);
 *  2. unpacks each AAR to workDir/NAME and extracts its classes.jar (+ libs/*.jar) into
 *     target/classes (runtime AARs) or target/test-classes (test-only AARs such as
 *     androidx.test:monitor); when the AAR set changes, the files extracted last time are deleted;
 *     values XML written by newer AGP versions is rewritten into what aapt1 accepts
 *     (normalizeValues), and optionally res folders above an API level are dropped (maxResApi);
 *  3. merges the AAR manifests into the app manifest (mergeManifests);
 *  4. runs aapt1: app res first, then each AAR's res as an overlay (--auto-add-overlay), then a
 *     generated values file declaring every @+id (writeIdDeclarations); writes the app R.java,
 *     the library R classes (rMode=extra-packages: aapt --extra-packages; rMode=symbols: from each
 *     AAR's R.txt), R.txt (--output-text-symbols) and the resource APK (-F) that Robolectric
 *     loads. aapt is skipped when none of its inputs changed.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class AarPrep {
  /**
   * Both URIs are matched with getAttributeNS, so manifests may bind them to any prefix.
   */
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String TOOLS_NS = "http://schemas.android.com/tools";
  /**
   * Tags whose android:name is a class name: key and imp make relative names absolute only for
   * these, so meta-data and permission names are compared as written.
   */
  static final Set<String> COMPONENTS =
      Set.of("activity", "activity-alias", "service", "receiver", "provider");

  /**
   * Filled once by main from the k=v arguments. dropNewerQualifiers reads it later while
   * unpacking, so it has to be complete before the first unpack call.
   */
  static Map<String, String> opts = new LinkedHashMap<>();

  static String opt(String k) {
    String v = opts.get(k);
    if (v == null) throw new IllegalArgumentException("missing option " + k + "=...");
    return v;
  }

  public static void main(String[] args) throws Exception {
    for (String a : args) {
      // Splits at the first '=', so a value may itself contain '='. Arguments with no '=' or a
      // leading '=' are ignored, and a repeated key keeps its last value.
      int i = a.indexOf('=');
      if (i > 0) opts.put(a.substring(0, i), a.substring(i + 1));
    }
    long t0 = System.currentTimeMillis();
    // Checked before any directory is created, so a machine without the framework file fails at
    // once with the install hint.
    if (!Files.exists(Paths.get(opt("framework"))))
      throw new IllegalStateException(opt("framework") + " is missing: apt-get install -y aapt android-framework-res");
    Path work = Paths.get(opt("workDir"));
    Path classes = Paths.get(opt("classesDir"));
    Path testClasses = Paths.get(opt("testClassesDir"));
    Files.createDirectories(work);
    Files.createDirectories(classes);
    Files.createDirectories(testClasses);

    List<Path> runtime = readList(Paths.get(opt("runtimeList")));
    List<Path> test = readList(Paths.get(opt("testList")));
    // Both lists hold normalized absolute paths, so removeAll matches the same AAR in each.
    // Example: runtime [a, b] and test [a, b, c] give testOnly [c], which goes to test-classes.
    List<Path> testOnly = new ArrayList<>(test);
    testOnly.removeAll(runtime);

    // 1+2: unpack and extract classes. If the AAR set changed since the last build, first delete
    // the classes extracted last time (target/classes is not cleaned between builds).
    String aarSet = "runtime " + runtime + "\ntest " + testOnly + "\n";
    Path setFile = work.resolve("aar-set.txt");
    Path extractedLog = work.resolve("extracted-files.txt");
    // Nothing is deleted on the first run (no set file) or when the set is unchanged. Otherwise
    // every logged file is removed before unpacking re-extracts the current set, so classes of a
    // dropped AAR disappear.
    if (Files.exists(setFile) && !Files.readString(setFile).equals(aarSet) && Files.exists(extractedLog)) {
      List<String> old = Files.readAllLines(extractedLog); // "C rel/path" or "T rel/path"
      // A 'T ' prefix resolves against test classes and anything else against classes;
      // substring(2) drops the prefix.
      for (String f : old)
        Files.deleteIfExists((f.startsWith("T ") ? testClasses : classes).resolve(f.substring(2)));
      System.out.println("[aarprep] AAR set changed: deleted " + old.size() + " previously extracted files");
    }
    // extractJar compares its destination with testDest to pick the log prefix, so this must be
    // set before the first unpack.
    testDest = testClasses;
    List<Path> runtimeDirs = new ArrayList<>();
    // Work-dir names already taken this run: two AARs with the same file name from different
    // groups become NAME and NAME_.
    Set<String> used = new HashSet<>();
    // Runtime AARs are unpacked first and in resolution order. runtimeDirs keeps that order, which
    // becomes both the overlay order and the manifest merge order.
    for (Path aar : runtime) runtimeDirs.add(unpack(aar, work, used, classes));
    for (Path aar : testOnly) unpack(aar, work, used, testClasses);
    // extracted lists every file written or found identical during this run, so the log always
    // describes the full current set, not just what changed.
    Files.write(extractedLog, extracted);
    Files.writeString(setFile, aarSet);

    // resource dirs (priority order = Maven's resolution order) and library packages
    List<String> resDirs = new ArrayList<>();
    LinkedHashSet<String> packages = new LinkedHashSet<>();
    List<Path> libManifests = new ArrayList<>();
    // Sorted by package. AARs that share a package all contribute their R.txt files to one
    // generated R class.
    Map<String, List<Path>> libRtxt = new TreeMap<>();
    LinkedHashSet<String> noSymbols = new LinkedHashSet<>();
    for (Path d : runtimeDirs) {
      Path mf = d.resolve("AndroidManifest.xml");
      // An AAR without a manifest contributes no res, no R class and no manifest entries, although
      // its classes were still extracted above.
      if (!Files.exists(mf)) continue;
      libManifests.add(mf);
      Path res = d.resolve("res");
      boolean hasRes = Files.isDirectory(res) && nonEmpty(res);
      if (hasRes) resDirs.add(res.toString());
      // a library needs an R class if its R.txt lists symbols (R.txt holds its own and its
      // dependencies' resources); an AAR without R.txt but with res gets one to be safe
      Path rtxt = d.resolve("R.txt");
      // There are three cases. A non-empty R.txt gives an R built from symbols. An empty R.txt
      // gives no R class, even with res. No R.txt but res puts the package in noSymbols, so aapt
      // must generate that R.
      boolean hasSymbols = Files.exists(rtxt) && Files.size(rtxt) > 0;
      if (hasSymbols || (hasRes && !Files.exists(rtxt))) {
        String lp = manifestPackage(mf);
        packages.add(lp);
        if (hasSymbols) libRtxt.computeIfAbsent(lp, k -> new ArrayList<>()).add(rtxt);
        else noSymbols.add(lp);
      }
    }

    // 3: merged manifest
    Path merged = Paths.get(opt("mergedManifest"));
    // mergeManifests returns the app package. The app's R comes from aapt's main output, so that
    // package is dropped from the library lists.
    String appPackage = mergeManifests(Paths.get(opt("manifest")), libManifests, merged);
    packages.remove(appPackage);
    libRtxt.remove(appPackage);
    // a library package whose R.java the sources already hold (fixed ids) gets none generated
    Path src = Paths.get(opts.getOrDefault("srcDir", "src/main/java"));
    // Example: package com.x.y is dropped when srcDir holds com/x/y/R.java, so javac never sees a
    // second R for it.
    packages.removeIf(lp -> Files.exists(src.resolve(lp.replace('.', '/')).resolve("R.java")));
    libRtxt.keySet().retainAll(packages);
    noSymbols.retainAll(packages);

    // 4: aapt
    Path gen = Paths.get(opt("genDir"));
    Path apk = Paths.get(opt("apk"));
    Files.createDirectories(gen);
    Files.createDirectories(apk.getParent());
    Path symbols = Paths.get(opt("symbolsDir"));
    Files.createDirectories(symbols);
    // aapt1 options: -f overwrites outputs, -m writes R.java under package directories of -J, -M
    // takes the merged manifest and -I the framework resources.
    List<String> cmd = new ArrayList<>(List.of(opts.getOrDefault("aapt", "aapt"), "package",
        "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "-M", merged.toString(), "-I", opt("framework")));
    // The -S order is app res, then the AAR res dirs in resolution order, then the generated ids
    // dir last.
    cmd.add("-S");
    cmd.add(opt("res"));
    for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
    // Ids are collected from the app and every AAR res dir, so a forward @id reference in any of
    // them is declared.
    List<String> allRes = new ArrayList<>();
    allRes.add(opt("res"));
    allRes.addAll(resDirs);
    cmd.add("-S");
    // The ids file is rewritten only when its text changes, so its modification time, which the
    // fingerprint reads, stays the same across unchanged builds.
    cmd.add(writeIdDeclarations(allRes, work.resolve("ids-res")).toString());
    Path assets = Paths.get(opts.getOrDefault("assets", "src/main/assets"));
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString(),
        "--output-text-symbols", symbols.toString()));
    // rMode=extra-packages (default): aapt writes the full R class into every library package.
    // rMode=symbols: aapt writes only the app R + R.txt; each library R then gets just the fields
    // its own R.txt lists, with the app's final values (much less code for aapt and javac).
    String rMode = opts.getOrDefault("rMode", "extra-packages");
    noSymbols.remove(appPackage);
    // Example: packages [a, b], with b lacking an R.txt. extra-packages mode passes a:b, while
    // symbols mode passes only b and builds a's R from R.txt afterwards.
    Collection<String> extra = rMode.equals("symbols") ? noSymbols : packages;
    if (!extra.isEmpty()) {
      cmd.add("--extra-packages");
      cmd.add(String.join(":", extra));
    }
    Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    System.out.println("[aarprep] " + runtime.size() + " runtime AARs, " + testOnly.size()
        + " test-only AARs, " + resDirs.size() + " res overlays, " + packages.size()
        + " library R packages (rMode=" + rMode + ")");
    // skip aapt when nothing it reads has changed (keeps R.java untouched, so javac can skip too)
    String fingerprint = fingerprint(cmd, aarSet, merged, Paths.get(opt("res")), assets,
        work.resolve("ids-res"), Paths.get(opt("framework")));
    Path fpFile = work.resolve("aapt-inputs.fingerprint");
    Path appR = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
    // aapt is skipped only when the APK, the app R.java and an equal stored fingerprint all exist;
    // any missing output forces a run.
    if (Files.exists(apk) && Files.exists(appR) && Files.exists(fpFile)
        && Files.readString(fpFile).equals(fingerprint)) {
      System.out.println("[aarprep] resources unchanged, aapt skipped ("
          + (System.currentTimeMillis() - t0) + " ms)");
      return;
    }
    // Removed before aapt runs and written back only after success, so a failed or interrupted run
    // is never taken as up to date next time.
    Files.deleteIfExists(fpFile);
    deleteTree(gen); // no stale R.java of packages that are gone
    Files.createDirectories(gen);
    Process p;
    try {
      // stderr is merged into stdout so only one stream needs draining. Reading it fully before
      // waitFor keeps aapt from blocking on a full pipe.
      p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    } catch (IOException e) {
      throw new IllegalStateException("cannot run " + cmd.get(0) + ": apt-get install -y aapt android-framework-res", e);
    }
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    // The output is printed only on failure, or when a verbose option is present with any value.
    if (rc != 0 || opts.containsKey("verbose")) System.out.print(out);
    if (rc != 0) throw new RuntimeException("aapt failed (exit " + rc + "), command in "
        + work.resolve("aapt-command.txt"));
    if (rMode.equals("symbols")) writeLibraryRClasses(symbols.resolve("R.txt"), libRtxt, gen);
    Files.writeString(fpFile, fingerprint);
    System.out.println("[aarprep] done in " + (System.currentTimeMillis() - t0) + " ms");
  }

  /**
   * Reverse path order puts children before their parent (a/b sorts after a), so each directory is
   * empty when it is deleted.
   */
  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (var w = Files.walk(d)) {
      for (Path f : (Iterable<Path>) w.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
    }
  }

  /** rMode=symbols: library R classes from their R.txt names and the app R.txt values. */
  static void writeLibraryRClasses(Path appRtxt, Map<String, List<Path>> libs, Path gen)
      throws IOException {
    // R.txt lines read 'kind type name value', and the split limit of 4 keeps an array value
    // whole. Example: 'int[] styleable Foo { 0x7f010001, 0x7f010002 }' gives key 'styleable Foo'
    // and value '{ 0x7f010001, 0x7f010002 }'.
    Map<String, String> values = new HashMap<>(); // "type name" -> value
    for (String line : Files.readAllLines(appRtxt)) {
      String[] f = line.split(" ", 4);
      if (f.length == 4) values.put(f[1] + " " + f[2], f[3]);
    }
    int missing = 0;
    for (var e : libs.entrySet()) {
      // Both levels are TreeMaps, so nested classes and fields come out sorted, and a name listed
      // by several R.txt files of one package is written once.
      Map<String, TreeMap<String, String>> byType = new TreeMap<>();
      for (Path rtxt : e.getValue()) {
        for (String line : Files.readAllLines(rtxt)) {
          String[] f = line.split(" ", 4);
          if (f.length != 4) continue;
          String v = values.get(f[1] + " " + f[2]);
          // A library symbol with no app value is counted and left out of the library R.
          if (v == null) { missing++; continue; }
          // The kind comes from the library R.txt and the value from the app table, so library
          // fields carry the app's final ids.
          String decl = f[0].equals("int[]") ? "int[] " + f[2] + " = " + v : "int " + f[2] + " = " + v;
          byType.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], decl);
        }
      }
      StringBuilder sb = new StringBuilder("/* generated by AarPrep from R.txt */\npackage ")
          .append(e.getKey()).append(";\n\npublic final class R {\n");
      for (var t : byType.entrySet()) {
        sb.append("  public static final class ").append(t.getKey()).append(" {\n");
        for (String d : t.getValue().values())
          sb.append("    public static final ").append(d).append(";\n");
        sb.append("  }\n");
      }
      sb.append("}\n");
      Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, sb.toString());
    }
    System.out.println("[aarprep] wrote " + libs.size() + " library R classes from R.txt"
        + (missing > 0 ? " (" + missing + " symbols not in the app table, skipped)" : ""));
  }

  /**
   * Hashes the full command (every path and option, including the extra packages), the AAR set,
   * the merged manifest bytes, and the size and modification time of each file in the given trees,
   * then returns the digest as hex text.
   */
  static String fingerprint(List<String> cmd, String aarSet, Path merged, Path... trees)
      throws Exception {
    java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
    md.update(String.join(" ", cmd).getBytes(StandardCharsets.UTF_8));
    md.update(aarSet.getBytes(StandardCharsets.UTF_8));
    md.update(Files.readAllBytes(merged));
    for (Path t : trees) {
      if (!Files.exists(t)) continue;
      List<Path> files;
      // Sorted so the hash does not depend on walk order; trees that do not exist are skipped.
      try (var w = Files.walk(t)) { files = w.filter(Files::isRegularFile).sorted().toList(); }
      // File contents are not read, so a change is seen only through the path, size or
      // modification time.
      for (Path f : files)
        md.update((f + "|" + Files.size(f) + "|" + Files.getLastModifiedTime(f).toMillis() + "\n")
            .getBytes(StandardCharsets.UTF_8));
    }
    return java.util.HexFormat.of().formatHex(md.digest());
  }

  static List<Path> readList(Path f) throws IOException {
    List<Path> l = new ArrayList<>();
    if (!Files.exists(f)) return l;
    // build-classpath joins entries with the path separator, and line breaks are accepted too.
    // Example on Unix: 'x.aar:y.jar' plus a line 'z.aar' keeps x.aar and z.aar. A missing list
    // file gives an empty list.
    for (String s : Files.readString(f).split("[" + File.pathSeparator + "\\r\\n]+")) {
      s = s.trim();
      if (s.endsWith(".aar")) l.add(Paths.get(s).toAbsolutePath().normalize());
    }
    return l;
  }

  static boolean nonEmpty(Path dir) throws IOException {
    // True if any regular file exists at any depth, so a tree of empty folders counts as empty.
    try (var s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
  }

  /** Unpacks an AAR to work/NAME (if not already up to date) and extracts its jars into dest. */
  static Path unpack(Path aar, Path work, Set<String> used, Path dest) throws IOException {
    String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
    while (!used.add(name)) name = name + "_";
    Path dir = work.resolve(name);
    // The stamp is written last, so an interrupted unpack is redone. An AAR newer than its stamp
    // is unpacked again over the old files.
    Path stamp = dir.resolve(".unpacked");
    if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).toMillis()
        < Files.getLastModifiedTime(aar).toMillis()) {
      try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
          Path out = dir.resolve(e.getName()).normalize();
          // normalize plus startsWith drops entries whose names lead outside the target dir, such
          // as ../x.
          if (!out.startsWith(dir)) continue;
          if (e.isDirectory()) { Files.createDirectories(out); continue; }
          Files.createDirectories(out.getParent());
          Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
      }
      // Both rewrite the unpacked res in place and run only on a fresh unpack, before the stamp
      // marks it done.
      normalizeValues(dir.resolve("res"));
      dropNewerQualifiers(dir.resolve("res"));
      Files.writeString(stamp, aar.toString());
    }
    List<Path> jars = new ArrayList<>();
    if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
    Path libs = dir.resolve("libs");
    if (Files.isDirectory(libs)) {
      try (var s = Files.list(libs)) {
        s.filter(x -> x.toString().endsWith(".jar")).sorted().forEach(jars::add);
      }
    }
    // Extraction runs on every build, not only after unpacking, so the extracted log is complete.
    for (Path j : jars) extractJar(j, dest);
    return dir;
  }

  /**
   * Matches only quoted, complete values like "@+id/title"; the captured name allows letters,
   * digits and underscores.
   */
  static final java.util.regex.Pattern PLUS_ID =
      java.util.regex.Pattern.compile("\"@\\+id/([A-Za-z0-9_]+)\"");

  /**
   * aapt1 resolves {@code @id/x} only if x is already known, so a layout that refers to an id
   * defined further down (by {@code @+id/x}), as material 1.4.0 does, fails. Every {@code @+id}
   * of every res dir is therefore declared up front in a values file, given as the last overlay.
   */
  static Path writeIdDeclarations(List<String> resDirs, Path out) throws IOException {
    // A TreeSet gives sorted, unique ids, so the generated file is identical for the same inputs.
    TreeSet<String> ids = new TreeSet<>();
    for (String r : resDirs) {
      List<Path> files;
      try (var s = Files.walk(Paths.get(r))) {
        files = s.filter(f -> f.toString().endsWith(".xml")
            && !f.getParent().getFileName().toString().startsWith("values")).toList();
      }
      for (Path f : files) {
        var m = PLUS_ID.matcher(Files.readString(f));
        while (m.find()) ids.add(m.group(1));
      }
    }
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    for (String id : ids) sb.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
    sb.append("</resources>\n");
    Path values = out.resolve("values");
    Files.createDirectories(values);
    Path f = values.resolve("aarprep_ids.xml");
    // Written only when the text differs, which keeps the modification time that the fingerprint
    // reads.
    if (!Files.exists(f) || !Files.readString(f).equals(sb.toString())) Files.writeString(f, sb.toString());
    return out;
  }

  /**
   * Captures the number of a trailing -vN qualifier: values-night-v31 gives 31, drawable-v21 gives
   * 21, and values-de gives no match.
   */
  static final java.util.regex.Pattern API_QUALIFIER = java.util.regex.Pattern.compile("-v(\\d+)$");

  /**
   * Optional (maxResApi=N): deletes AAR res folders qualified for an API level above N
   * (e.g. values-v31 referring to @android:color/system_neutral1_1000, which the API 29
   * framework-res lacks). Off by default; the tests then see the pre-N variants.
   */
  static void dropNewerQualifiers(Path res) throws IOException {
    String max = opts.get("maxResApi");
    if (max == null || !Files.isDirectory(res)) return;
    List<Path> dirs;
    try (var s = Files.list(res)) { dirs = s.toList(); }
    for (Path d : dirs) {
      var m = API_QUALIFIER.matcher(d.getFileName().toString());
      // Example with maxResApi=29: values-v31 is deleted, while values-v29 and values-v28 stay. A
      // non-numeric maxResApi throws NumberFormatException.
      if (m.find() && Integer.parseInt(m.group(1)) > Integer.parseInt(max)) {
        try (var w = Files.walk(d)) {
          w.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        System.out.println("[aarprep] dropped " + res.getParent().getFileName() + "/res/" + d.getFileName());
      }
    }
  }

  /**
   * Matches only a self-closing id tag whose single attribute is name; other forms pass through
   * unchanged.
   */
  static final java.util.regex.Pattern ID_TAG =
      java.util.regex.Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
  static final java.util.regex.Pattern ATTR_TAG = java.util.regex.Pattern.compile("<attr\\b[^>]*>");

  /**
   * aapt1 compatibility for values written by newer AGP versions (aapt2 accepts both):
   * {@code <id name="x"/>} becomes {@code <item type="id" name="x"/>} ("Found tag id where item is
   * expected"), and a format on a framework attr inside a styleable is dropped
   * ({@code <attr format="dimension" name="android:translationX"/>}: "Attribute ... has already
   * been defined").
   */
  static void normalizeValues(Path res) throws IOException {
    if (!Files.isDirectory(res)) return;
    List<Path> files;
    try (var s = Files.walk(res)) {
      files = s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
          && f.toString().endsWith(".xml")).toList();
    }
    for (Path f : files) {
      String t = Files.readString(f);
      // Example: <id name="x"/> becomes <item type="id" name="x"/>. <attr format="dimension"
      // name="android:translationX"/> loses its format, while attrs with other names keep theirs.
      String n = ID_TAG.matcher(t).replaceAll("<item type=\"id\" name=\"$1\"/>");
      var m = ATTR_TAG.matcher(n);
      StringBuilder sb = new StringBuilder();
      while (m.find()) {
        String tag = m.group();
        if (tag.contains("name=\"android:")) tag = tag.replaceAll("\\s+format=\"[^\"]*\"", "");
        // quoteReplacement stops $ and backslashes in the tag from being read as group references.
        m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(tag));
      }
      m.appendTail(sb);
      n = sb.toString();
      if (!n.equals(t)) {
        Files.writeString(f, n);
        System.out.println("[aarprep] normalized for aapt1: " + res.getParent().getFileName() + "/" + res.getParent().relativize(f));
      }
    }
  }

  /**
   * Shared by every extractJar call of the run; main writes it out as the extracted-files log.
   */
  static final List<String> extracted = new ArrayList<>();
  static Path testDest;

  static void extractJar(Path jar, Path dest) throws IOException {
    try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(jar))) {
      for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
        String n = e.getName();
        // Skipped entries: directories, the jar manifest, module-info classes, and signature files
        // directly under META-INF.
        if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
            || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
        Path out = dest.resolve(n).normalize();
        if (!out.startsWith(dest)) continue;
        Files.createDirectories(out.getParent());
        // Logged even when the file is unchanged or came from an earlier jar, so a path can appear
        // more than once; deleteIfExists tolerates that.
        extracted.add((dest.equals(testDest) ? "T " : "C ") + dest.relativize(out));
        byte[] data = zin.readAllBytes();
        // On a rebuild the service file already holds its own lines, so the merge leaves it
        // unchanged.
        if (n.startsWith("META-INF/services/") && Files.exists(out)) {
          // several jars may register the same service: keep every provider line once
          LinkedHashSet<String> lines = new LinkedHashSet<>(Files.readAllLines(out));
          lines.addAll(Arrays.asList(new String(data, StandardCharsets.UTF_8).split("\\R")));
          Files.write(out, lines);
        } else if (!Files.exists(out) || Files.size(out) != data.length
            || !Arrays.equals(Files.readAllBytes(out), data)) {
          // Reached only when the file is missing or differs in size or bytes, so unchanged
          // classes keep their modification time.
          Files.write(out, data);
        }
      }
    }
  }

  /**
   * ${applicationId} is replaced as text before parsing, and a null package leaves it as is.
   * Namespace awareness is what makes the getAttributeNS lookups work.
   */
  static Document parse(Path f, String appPackage) throws Exception {
    DocumentBuilderFactory f2 = DocumentBuilderFactory.newInstance();
    f2.setNamespaceAware(true);
    String text = Files.readString(f);
    if (appPackage != null) text = text.replace("${applicationId}", appPackage);
    return f2.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
  }

  static String manifestPackage(Path mf) throws Exception {
    return parse(mf, null).getDocumentElement().getAttribute("package");
  }

  /**
   * Element children only, copied into a list, so callers can remove or append nodes while they
   * loop.
   */
  static List<Element> children(Element e) {
    List<Element> l = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element) l.add((Element) n);
    return l;
  }

  /**
   * Example with pkg com.a: .Foo gives com.a.Foo, Foo gives com.a.Foo, and com.b.Foo stays as it
   * is.
   */
  static String absName(String name, String pkg) {
    if (name.startsWith(".")) return pkg + name;
    if (!name.contains(".")) return pkg + "." + name;
    return name;
  }

  /**
   * The identity used for duplicate checks and removals, e.g. activity|com.a.Foo or
   * meta-data|some.key.
   */
  static String key(Element e, String pkg) {
    String n = e.getAttributeNS(ANDROID_NS, "name");
    if (COMPONENTS.contains(e.getTagName())) n = absName(n, pkg);
    return e.getTagName() + "|" + n;
  }

  static boolean isRemove(Element e) {
    return "remove".equals(e.getAttributeNS(TOOLS_NS, "node"));
  }

  /**
   * Simple manifest merge: the app manifest wins; from every library manifest the
   * uses-permission elements and the application children (activities, services, receivers,
   * providers, meta-data) are added once, keyed by tag + android:name, with ${applicationId}
   * replaced and relative class names made absolute. Children of an element present in both
   * (e.g. the androidx.startup InitializationProvider's meta-data) are merged the same way.
   * tools:node="remove" in the app manifest drops the element (or nested meta-data) from the
   * result. Everything in the tools namespace is stripped from the output.
   */
  static String mergeManifests(Path appManifest, List<Path> libs, Path out) throws Exception {
    // Parsed twice: first raw to read the package, then again with ${applicationId} replaced by
    // it.
    String pkg = parse(appManifest, null).getDocumentElement().getAttribute("package");
    Document doc = parse(appManifest, pkg);
    final Element root = doc.getDocumentElement();
    // An application element is created when the app has none, so library children always have a
    // parent.
    Element app = children(root).stream().filter(c -> c.getTagName().equals("application"))
        .findFirst().orElseGet(() -> {
          Element a = root.getOwnerDocument().createElement("application");
          root.appendChild(a);
          return a;
        });
    // removed holds 'tag|name' for app children marked remove and 'tag|name/childtag|childname'
    // for removed nested elements. existing maps each kept application child by its key.
    Set<String> removed = new HashSet<>();
    Map<String, Element> existing = new LinkedHashMap<>();
    Set<String> perms = new HashSet<>();
    // startsWith also matches uses-permission variants such as uses-permission-sdk-23.
    for (Element c : children(root))
      if (c.getTagName().startsWith("uses-permission")) perms.add(key(c, pkg));
    for (Element c : children(app)) {
      String k = key(c, pkg);
      if (isRemove(c)) { removed.add(k); app.removeChild(c); continue; }
      existing.put(k, c);
      for (Element m : children(c))
        if (isRemove(m)) { removed.add(k + "/" + key(m, pkg)); c.removeChild(m); }
    }
    for (Path lf : libs) {
      // ${applicationId} becomes the app package, while relative class names resolve against the
      // library's own package.
      Document ld = parse(lf, pkg);
      Element lroot = ld.getDocumentElement();
      String lpkg = lroot.getAttribute("package");
      for (Element c : children(lroot)) {
        if (c.getTagName().startsWith("uses-permission")) {
          String k = key(c, lpkg);
          // A library permission is added once per key, placed before application, and only if the
          // library does not mark it remove.
          if (!isRemove(c) && perms.add(k)) root.insertBefore(imp(doc, c, lpkg), app);
        } else if (c.getTagName().equals("application")) {
          for (Element lc : children(c)) {
            String k = key(lc, lpkg);
            if (isRemove(lc) || removed.contains(k)) continue;
            Element have = existing.get(k);
            if (have == null) {
              Element n = imp(doc, lc, lpkg);
              // Nested elements that the app removed are stripped from the imported copy.
              for (Element m : children(n))
                if (removed.contains(k + "/" + key(m, lpkg))) n.removeChild(m);
              app.appendChild(n);
              // Recorded so that a later library with the same key merges into this copy instead
              // of adding a second one.
              existing.put(k, n);
            } else {
              Set<String> haveKids = new HashSet<>();
              for (Element m : children(have)) haveKids.add(key(m, pkg));
              for (Element m : children(lc)) {
                String mk = key(m, lpkg);
                // Only meta-data is checked against the children already present; other child tags
                // are appended as they come.
                if (m.getTagName().equals("meta-data") && (haveKids.contains(mk)
                    || removed.contains(k + "/" + mk) || isRemove(m))) continue;
                have.appendChild(imp(doc, m, lpkg));
              }
            }
          }
        }
      }
    }
    // Removes tools-namespace attributes, and the declarations binding the tools URI, on every
    // element.
    stripTools(root);
    root.removeAttribute("xmlns:tools");
    // Whitespace-only text is removed so the indenting transformer does not mix old and new
    // formatting.
    stripBlankText(root);
    Files.createDirectories(out.getParent());
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.transform(new DOMSource(doc), new StreamResult(out.toFile()));
    return pkg;
  }

  static Element imp(Document doc, Element e, String lpkg) {
    // Deep copy into the app document; a component's android:name is made absolute with the
    // library package.
    Element n = (Element) doc.importNode(e, true);
    if (COMPONENTS.contains(n.getTagName()) && n.hasAttributeNS(ANDROID_NS, "name"))
      n.setAttributeNS(ANDROID_NS, "android:name", absName(n.getAttributeNS(ANDROID_NS, "name"), lpkg));
    return n;
  }

  static void stripBlankText(Node e) {
    for (Node n = e.getFirstChild(); n != null; ) {
      Node next = n.getNextSibling();
      if (n.getNodeType() == Node.TEXT_NODE && n.getTextContent().isBlank()) e.removeChild(n);
      else stripBlankText(n);
      n = next;
    }
  }

  static void stripTools(Element e) {
    NamedNodeMap attrs = e.getAttributes();
    // Walks backwards because the attribute map is live and each removal shifts the later indexes.
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr a = (Attr) attrs.item(i);
      if (TOOLS_NS.equals(a.getNamespaceURI()) || TOOLS_NS.equals(a.getValue()))
        e.removeAttributeNode(a);
    }
    for (Element c : children(e)) stripTools(c);
  }
}
