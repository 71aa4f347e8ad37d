// Build helper for the Maven build of an Android app (JDK 11+ single-file program, no dependencies).
// Run as:  java build/AndroidPrep.java <command> [key=value ...]
//
//   aars      for every AAR named in aarList (a path list written by maven-dependency-plugin:build-classpath):
//             unzip classes.jar (+ libs/*.jar) into classesOut and res/ into resOut/<aar>/res; make the AAR res
//             acceptable to aapt 1 (see normalizeValues/forwardIds); then run aapt (Debian's, API 29) once to make
//             R.java for the app package, every AAR package and the given extra packages, and the resource apk
//             (resources.ap_) that Robolectric loads. Skips the work whose inputs did not change.
//   relocate  copy a jar, rewriting class-file constants "org/jetbrains/kotlin/com/intellij/" -> "com/intellij/"
//             (turns a compiler plugin built for kotlin-compiler-embeddable into one for kotlin-compiler, which is
//             what kotlin-maven-plugin runs).
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;

public class AndroidPrep {
  static Map<String, String> opts = new HashMap<>();

  static String opt(String k) {
    String v = opts.get(k);
    if (v == null) throw new IllegalArgumentException("missing option " + k + "=...");
    return v;
  }

  public static void main(String[] args) throws Exception {
    for (int i = 1; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      opts.put(args[i].substring(0, eq), args[i].substring(eq + 1));
    }
    switch (args[0]) {
      case "aars": aars(); break;
      case "relocate": relocate(Paths.get(opt("in")), Paths.get(opt("out"))); break;
      default: throw new IllegalArgumentException("unknown command " + args[0]);
    }
  }

  // ---------------------------------------------------------------- AARs + aapt
  static int rank(Path aar) {                // -S order = overlay priority (first wins on duplicates)
    String p = aar.toString().replace('\\', '/');
    if (p.contains("/com/android/support/") || p.contains("/android/arch/")) return 2;
    return p.contains("/androidx/") || p.contains("/com/google/") ? 0 : 1;
  }

  /** a short unique folder name for an AAR: artifactId-version plus a hash of its path */
  static String dirName(Path aar) {
    String n = aar.getFileName().toString().replaceAll("\\.aar$", "");
    return n + "-" + Integer.toHexString(aar.toAbsolutePath().toString().hashCode());
  }

  static void aars() throws Exception {
    Path classesOut = Paths.get(opt("classesOut")), resOut = Paths.get(opt("resOut"));
    Path appRes = Paths.get(opt("appRes")), manifest = Paths.get(opt("manifest"));
    Path rOut = Paths.get(opt("rOut")), apOut = Paths.get(opt("apOut"));
    String appPackage = opt("appPackage");
    // the resolved AARs, as written by maven-dependency-plugin:build-classpath (includeTypes=aar)
    String list = new String(Files.readAllBytes(Paths.get(opt("aarList"))), StandardCharsets.UTF_8).trim();
    List<Path> aarFiles = Arrays.stream(list.split(File.pathSeparator)).filter(x -> !x.isEmpty()).map(Paths::get)
        .sorted(Comparator.comparing(AndroidPrep::rank).thenComparing(Path::toString))
        .collect(Collectors.toList());

    // 1. classes: classes.jar and libs/*.jar of every AAR, unzipped into classesOut (this module's target/classes).
    //    When the set of AARs changed (a version bump), start from an empty classesOut: no stale classes.
    Files.createDirectories(resOut);
    Path setFile = resOut.resolve(".aar-set");
    String set = aarFiles.stream().map(Path::toString).collect(Collectors.joining("\n"));
    Path stamps = resOut.resolve(".classes-stamps");
    if (!Files.exists(setFile) || !new String(Files.readAllBytes(setFile), StandardCharsets.UTF_8).equals(set)) {
      deleteTree(classesOut);
      deleteTree(stamps);
    }
    Files.createDirectories(classesOut);
    Files.createDirectories(stamps);
    //    In reverse priority order, so that where two AARs hold the same class (support-compat 28 and androidx.core
    //    both ship android.support.v4.os.ResultReceiver, ...) the one of higher priority is written last and wins.
    List<Path> reversed = new ArrayList<>(aarFiles);
    Collections.reverse(reversed);
    for (Path aar : reversed) {
      Path stamp = stamps.resolve(dirName(aar));
      if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0) continue;
      try (ZipFile zip = new ZipFile(aar.toFile())) {
        for (ZipEntry e : Collections.list(zip.entries())) {
          String n = e.getName();
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))
            try (InputStream in = zip.getInputStream(e)) { unzipJar(in, classesOut); }
        }
      }
      Files.write(stamp, new byte[0]);
    }
    Files.write(setFile, set.getBytes(StandardCharsets.UTF_8));

    // 2. resources: skipped when nothing changed since the last aapt run
    StringBuilder sig = new StringBuilder();
    for (Path aar : aarFiles) sig.append(aar).append('@').append(Files.getLastModifiedTime(aar).toMillis()).append('\n');
    sig.append("appRes@").append(newestIn(appRes)).append("\nmanifest@").append(Files.getLastModifiedTime(manifest).toMillis())
        .append('\n').append(String.join(" ", Arrays.asList(opts.values().toArray(new String[0])))).append('\n');
    Path assets = appRes.resolveSibling("assets");
    if (Files.isDirectory(assets)) sig.append("assets@").append(newestIn(assets)).append('\n');
    Path sigFile = resOut.resolve(".aapt-inputs");
    if (Files.exists(apOut) && Files.isDirectory(rOut) && Files.exists(sigFile)
        && new String(Files.readAllBytes(sigFile), StandardCharsets.UTF_8).equals(sig.toString())) {
      System.out.println("[AndroidPrep] " + aarFiles.size() + " AARs, resources up to date");
      return;
    }
    if (Files.exists(sigFile)) touchSyntheticUsers(appRes, Files.getLastModifiedTime(sigFile).toMillis());
    List<Path> resDirs = new ArrayList<>();
    Set<String> packages = new LinkedHashSet<>();
    for (String p : opts.getOrDefault("extraPackages", "").split("[:,\\s]+")) if (!p.isEmpty()) packages.add(p);
    try (Stream<Path> old = Files.list(resOut)) {   // forget unpacked res of AARs no longer used
      for (Path o : old.filter(Files::isDirectory).filter(d -> !d.getFileName().toString().startsWith(".")).collect(Collectors.toList()))
        deleteTree(o);
    }
    for (Path aar : aarFiles) {
      Path out = resOut.resolve(dirName(aar));
      deleteTree(out);
      Files.createDirectories(out);
      try (ZipFile zip = new ZipFile(aar.toFile())) {
        for (ZipEntry e : Collections.list(zip.entries())) {
          String n = e.getName();
          if (e.isDirectory() || !(n.equals("AndroidManifest.xml") || n.startsWith("res/"))) continue;
          Path target = out.resolve(n).normalize();
          if (!target.startsWith(out)) throw new IOException("bad entry " + n);
          Files.createDirectories(target.getParent());
          try (InputStream in = zip.getInputStream(e)) { Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING); }
        }
      }
      Path m = out.resolve("AndroidManifest.xml");
      if (Files.exists(m)) {
        String pkg = parse(m).getDocumentElement().getAttribute("package");
        if (!pkg.isEmpty() && !pkg.equals(appPackage)) packages.add(pkg);
      }
      Path res = out.resolve("res");
      if (Files.isDirectory(res)) resDirs.add(res);
    }
    Set<String> definedAttrs = new HashSet<>();
    normalizeValues(appRes, definedAttrs, false);          // the app's own res is read, never written
    for (Path r : resDirs) { normalizeValues(r, definedAttrs, true); forwardIds(r); }
    System.out.println("[AndroidPrep] " + aarFiles.size() + " AARs, " + resDirs.size() + " res dirs, R packages: " + packages);

    // R.java goes to a fresh folder, then only the files whose text changed replace those in rOut: unchanged R classes
    // keep their time, so the compilers that read them have nothing to redo after a layout's text changed
    Path rNew = rOut.resolveSibling(rOut.getFileName() + ".new");
    List<String> cmd = new ArrayList<>(List.of(opts.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors",
        "-M", manifest.toString(), "-I", opt("frameworkRes"), "-J", rNew.toString(), "-F", apOut.toString()));
    cmd.add("-S"); cmd.add(appRes.toString());            // first -S wins on duplicates
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }   // src/main/assets ships in the APK
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
    deleteTree(rNew);
    Files.createDirectories(rNew);
    Files.createDirectories(apOut.toAbsolutePath().getParent());
    Files.deleteIfExists(sigFile);
    if (!Files.isRegularFile(Paths.get(opt("frameworkRes"))))
      throw new IllegalStateException(opt("frameworkRes") + " is missing: apt-get install -y aapt android-framework-res");
    Process p;
    try {
      p = new ProcessBuilder(cmd).inheritIO().start();
    } catch (IOException e) {
      throw new IllegalStateException("cannot run " + cmd.get(0) + ": apt-get install -y aapt android-framework-res", e);
    }
    int rc = p.waitFor();
    if (rc != 0) throw new IllegalStateException("aapt failed (exit " + rc + "): " + String.join(" ", cmd));
    // an R id is a constant that the app's classes hold as its value: new values need kotlinc's whole rebuild
    if (syncChanged(rNew, rOut) && opts.containsKey("kotlinIc")) deleteTree(Paths.get(opt("kotlinIc")));
    deleteTree(rNew);
    Files.write(sigFile, sig.toString().getBytes(StandardCharsets.UTF_8));
  }

  static org.w3c.dom.Document parse(Path p) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(false);
    return f.newDocumentBuilder().parse(p.toFile());
  }

  /**
   * Makes library values XML acceptable to aapt 1 (API 29):
   *  - {@code <id name="x"/>} (aapt2 shorthand) becomes {@code <item type="id" name="x"/>};
   *  - an attr defined (format or enum/flag values) in several res dirs is kept only in the first one (the -S order):
   *    aapt 1 rejects a second definition of an enum/flag attr as "already defined with incompatible format";
   *  - {@code <attr name="android:x" format=...>} inside a declare-styleable loses its format ("has already been defined").
   */
  static void normalizeValues(Path res, Set<String> defined, boolean write) throws Exception {
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) {
      files = s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml"))
          .sorted().collect(Collectors.toList());
    }
    for (Path f : files) {
      org.w3c.dom.Document doc = parse(f);
      boolean changed = false;
      for (org.w3c.dom.Element el : children(doc.getDocumentElement())) {
        String tag = el.getTagName();
        if (tag.equals("id")) {
          org.w3c.dom.Element item = doc.createElement("item");
          item.setAttribute("type", "id");
          item.setAttribute("name", el.getAttribute("name"));
          doc.getDocumentElement().replaceChild(item, el);
          changed = true;
        } else if (tag.equals("attr")) {
          if (isDefinition(el) && !defined.add(el.getAttribute("name"))) {
            doc.getDocumentElement().removeChild(el);
            changed = true;
          }
        } else if (tag.equals("declare-styleable")) {
          for (org.w3c.dom.Element a : children(el)) {
            if (!a.getTagName().equals("attr") || !isDefinition(a)) continue;
            String name = a.getAttribute("name");
            if (name.startsWith("android:") || !defined.add(name)) {
              a.removeAttribute("format");
              while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
              changed = true;
            }
          }
        }
      }
      if (changed && write) {
        javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
        t.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(f.toFile()));
      }
    }
  }

  /** aapt 1 resolves "@id/x" only after an earlier "@+id/x"; aapt2-era layouts rely on forward references. */
  static void forwardIds(Path res) throws IOException {
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) {
      files = s.filter(p -> p.toString().endsWith(".xml") && !p.getParent().getFileName().toString().startsWith("values"))
          .collect(Collectors.toList());
    }
    for (Path f : files) {
      String x = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
      String y = x.replace("\"@id/", "\"@+id/");
      if (!y.equals(x)) Files.write(f, y.getBytes(StandardCharsets.UTF_8));
    }
  }

  static boolean isDefinition(org.w3c.dom.Element attr) {
    return attr.hasAttribute("format") || !children(attr).isEmpty();
  }

  static List<org.w3c.dom.Element> children(org.w3c.dom.Element e) {
    List<org.w3c.dom.Element> l = new ArrayList<>();
    for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof org.w3c.dom.Element) l.add((org.w3c.dom.Element) n);
    return l;
  }

  static void unzipJar(InputStream in, Path dest) throws IOException {
    ZipInputStream z = new ZipInputStream(in);
    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
      String n = e.getName();
      if (e.isDirectory() || n.equals("module-info.class") || n.startsWith("META-INF/versions/")
          || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
      Path target = dest.resolve(n).normalize();
      if (!target.startsWith(dest)) throw new IOException("bad entry " + n);
      Files.createDirectories(target.getParent());
      Files.copy(z, target, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static long newestIn(Path dir) throws IOException {
    if (!Files.exists(dir)) return 0;
    try (Stream<Path> s = Files.walk(dir)) {
      return s.mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
    }
  }

  /**
   * kotlinx.android.synthetic reads the layouts, which kotlinc's incremental caches don't follow: a Kotlin file that
   * imports the views of a layout changed since the last run gets a new time, so that it is compiled again.
   */
  static void touchSyntheticUsers(Path appRes, long since) throws IOException {
    Set<String> changed = new HashSet<>();
    try (Stream<Path> s = Files.walk(appRes)) {
      for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList()))
        if (f.getParent().getFileName().toString().startsWith("layout") && Files.getLastModifiedTime(f).toMillis() > since)
          changed.add(f.getFileName().toString().replaceFirst("\\.xml$", ""));
    }
    Path java = appRes.resolveSibling("java");
    if (changed.isEmpty() || !Files.isDirectory(java)) return;
    try (Stream<Path> s = Files.walk(java)) {
      for (Path f : s.filter(p -> p.toString().endsWith(".kt")).collect(Collectors.toList())) {
        String text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
        for (String layout : changed)
          if (text.contains("kotlinx.android.synthetic.main." + layout + ".")) {
            Files.setLastModifiedTime(f, FileTime.fromMillis(System.currentTimeMillis()));
            break;
          }
      }
    }
  }

  /** Makes to hold the files of from: a file whose bytes are the same is left as it is. True when one changed. */
  static boolean syncChanged(Path from, Path to) throws IOException {
    Set<Path> keep = new HashSet<>();
    boolean changed = false;
    Files.createDirectories(to);
    try (Stream<Path> s = Files.walk(from)) {
      for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        Path t = to.resolve(from.relativize(f).toString());
        keep.add(t);
        byte[] bytes = Files.readAllBytes(f);
        if (Files.isRegularFile(t) && Arrays.equals(bytes, Files.readAllBytes(t))) continue;
        Files.createDirectories(t.getParent());
        Files.write(t, bytes);
        changed = true;
      }
    }
    try (Stream<Path> s = Files.walk(to)) {
      for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList()))
        if (!keep.contains(f)) {
          Files.delete(f);
          changed = true;
        }
    }
    return changed;
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
    }
  }

  // ---------------------------------------------------------------- relocate
  static final byte[] FROM_SLASH = "org/jetbrains/kotlin/com/intellij/".getBytes(StandardCharsets.US_ASCII);
  static final byte[] TO_SLASH = "com/intellij/".getBytes(StandardCharsets.US_ASCII);
  static final byte[] FROM_DOT = "org.jetbrains.kotlin.com.intellij.".getBytes(StandardCharsets.US_ASCII);
  static final byte[] TO_DOT = "com.intellij.".getBytes(StandardCharsets.US_ASCII);

  static void relocate(Path in, Path out) throws IOException {
    if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(in)) >= 0) return;
    Files.createDirectories(out.toAbsolutePath().getParent());
    Path tmp = out.resolveSibling(out.getFileName() + ".tmp");
    try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(in));
         ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(tmp))) {
      for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
        byte[] data = zin.readAllBytes();
        if (e.getName().endsWith(".class")) data = rewriteClass(data);
        else if (!e.getName().startsWith("META-INF/") || e.getName().startsWith("META-INF/services/"))
          data = replaceAll(replaceAll(data, FROM_SLASH, TO_SLASH), FROM_DOT, TO_DOT);
        zout.putNextEntry(new ZipEntry(e.getName()));
        zout.write(data);
        zout.closeEntry();
      }
    }
    Files.move(tmp, out, StandardCopyOption.REPLACE_EXISTING);
    System.out.println("[AndroidPrep] relocated " + in.getFileName() + " -> " + out);
  }

  static byte[] rewriteClass(byte[] b) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
    ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length);
    DataOutputStream out = new DataOutputStream(bos);
    out.writeInt(in.readInt());          // magic
    out.writeShort(in.readUnsignedShort()); // minor
    out.writeShort(in.readUnsignedShort()); // major
    int count = in.readUnsignedShort();
    out.writeShort(count);
    for (int i = 1; i < count; i++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      switch (tag) {
        case 1: { // Utf8
          byte[] s = new byte[in.readUnsignedShort()];
          in.readFully(s);
          s = replaceAll(replaceAll(s, FROM_SLASH, TO_SLASH), FROM_DOT, TO_DOT);
          out.writeShort(s.length);
          out.write(s);
          break;
        }
        case 3: case 4: out.writeInt(in.readInt()); break;
        case 5: case 6: out.writeLong(in.readLong()); i++; break;
        case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
        case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
        case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
        default: throw new IOException("unknown constant pool tag " + tag);
      }
    }
    in.transferTo(out);                  // rest of the class file is index-based: unchanged
    out.flush();
    return bos.toByteArray();
  }

  static byte[] replaceAll(byte[] s, byte[] from, byte[] to) {
    ByteArrayOutputStream o = null;
    int last = 0;
    outer:
    for (int i = 0; i <= s.length - from.length; i++) {
      for (int j = 0; j < from.length; j++) if (s[i + j] != from[j]) continue outer;
      if (o == null) o = new ByteArrayOutputStream(s.length);
      o.write(s, last, i - last);
      o.write(to, 0, to.length);
      last = i + from.length;
      i = last - 1;
    }
    if (o == null) return s;
    o.write(s, last, s.length - last);
    return o.toByteArray();
  }
}
