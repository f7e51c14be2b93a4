// Plain-Maven stand-in for AGP's AAR + resource handling, for Debian's aapt (aapt1).
// Run by maven-antrun-plugin in generate-sources:
//   java tools/AarRes.java <basedir> <buildDir> <file listing the AARs, ':'-separated, in Maven's order> [extra R packages, ',']
// 1. unzips classes.jar (+ libs/*.jar) of every AAR into target/classes (so javac, kotlinc, surefire see them);
// 2. copies the manifest, src/main/res and every AAR's res/ to target/aar-res/, fixing what aapt1 cannot read;
// 3. runs aapt: R.java for the app and every AAR package (target/generated-sources/r) + resource apk target/app.ap_;
// 4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric's binary resources.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarRes {
  static final String FW = "/usr/share/android-framework-res/framework-res.apk";
  static final int FW_API = 29; // Debian 12's framework-res.apk is Android 10
  static final Set<String> PUB = new HashSet<>(); // public framework resources, "attr/name"
  static final Map<String, String> MACROS = new HashMap<>();
  static final Set<String> PLACEHOLDERS = new HashSet<>();
  static int dropped;

  public static void main(String[] a) throws Exception {
    Path base = Paths.get(a[0]), build = Paths.get(a[1]);
    Path classes = build.resolve("classes"), work = build.resolve("aar-res"), gen = build.resolve("generated-sources/r");
    Pattern spec = Pattern.compile("spec resource 0x01\\w+ android:(\\w+/\\w+): flags=0x40000000");
    for (String l : run(false, "aapt", "dump", "resources", FW).split("\n")) {
      Matcher m = spec.matcher(l);
      if (m.find()) PUB.add(m.group(1));
    }
    deleteTree(work);
    deleteTree(gen);
    Files.createDirectories(gen);
    Path manifest = work.resolve("AndroidManifest.xml"); // app manifest minus attributes aapt1 does not know
    Files.createDirectories(work);
    Files.writeString(manifest, fixXml(Files.readString(base.resolve("src/main/AndroidManifest.xml"))));
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", FW, "-J", gen.toString(),
        "-F", build.resolve("app.ap_").toString()));
    copyRes(base.resolve("src/main/res"), work.resolve("0-app"), cmd);
    Set<String> pkgs = new LinkedHashSet<>();
    String list = Files.readString(Paths.get(a[2])).trim();
    for (String f : list.isEmpty() ? new String[0] : list.split(":")) {
      String name = Paths.get(f).getFileName().toString().replaceAll("\\.aar$", "");
      Path tmp = work.resolve("tmp");
      try (ZipFile z = new ZipFile(f)) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String n = e.getName();
          if (n.equals("AndroidManifest.xml")) {
            Matcher m = Pattern.compile("\\spackage=\"([^\"]+)\"").matcher(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
            if (m.find()) pkgs.add(m.group(1));
          } else if (n.equals("classes.jar") || n.matches("libs/[^/]+\\.jar")) {
            unzip(new ZipInputStream(z.getInputStream(e)), classes);
          } else if (n.startsWith("res/") && !e.isDirectory()) {
            Path out = tmp.resolve(n);
            Files.createDirectories(out.getParent());
            Files.copy(z.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
      if (Files.isDirectory(tmp.resolve("res"))) copyRes(tmp.resolve("res"), work.resolve(name), cmd);
      deleteTree(tmp);
    }
    // aapt1 has no <macro>: inline @macro/name everywhere
    try (Stream<Path> s = Files.walk(work)) {
      for (Path p : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
        String t = Files.readString(p);
        if (!t.contains("@macro/")) continue;
        Files.writeString(p, Pattern.compile("@macro/(\\w+)").matcher(t).replaceAll(m -> Matcher.quoteReplacement(MACROS.get(m.group(1)))));
      }
    }
    String app = pkg(Files.readString(base.resolve("src/main/AndroidManifest.xml")));
    if (a.length > 3) pkgs.addAll(List.of(a[3].split(","))); // packages of the app's code that import an R
    pkgs.remove(app);
    if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
    run(true, cmd.toArray(new String[0]));
    // Every AAR package needs an R class. aapt's --extra-packages would write a full copy of the app's R for each
    // (53 x 45k lines here: +7 s in aapt, +17 s in javac); instead each is a subclass of the app's R classes:
    // static fields are inherited, so androidx.appcompat.R.attr.x resolves (from Java, Kotlin and library bytecode)
    Path appR = gen.resolve(app.replace('.', '/')).resolve("R.java");
    String r = Files.readString(appR).replace("public static final class ", "public static class ");
    Files.writeString(appR, r);
    StringBuilder stub = new StringBuilder();
    Matcher inner = Pattern.compile("public static class (\\w+) \\{").matcher(r);
    while (inner.find()) stub.append("  public static final class ").append(inner.group(1)).append(" extends ")
        .append(app).append(".R.").append(inner.group(1)).append(" {}\n");
    for (String p : pkgs) {
      Path f = gen.resolve(p.replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, "package " + p + ";\n\npublic final class R {\n" + stub + "}\n");
    }
    Path cfg = build.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
        + "\nandroid_resource_apk=" + build.resolve("app.ap_")
        + "\nandroid_merged_assets=" + base.resolve("src/main/assets")
        + "\nandroid_custom_package=" + app + "\n");
    System.out.println("AarRes: " + pkgs.size() + " AAR packages, " + MACROS.size() + " macros inlined, "
        + dropped + " uses of framework attributes newer than API " + FW_API + " dropped");
  }

  static String pkg(String manifest) {
    Matcher m = Pattern.compile("\\spackage=\"([^\"]+)\"").matcher(manifest);
    return m.find() ? m.group(1) : null;
  }

  // Copies one res/ tree, dropping -vNN folders above the framework's API level and fixing XML for aapt1.
  static void copyRes(Path from, Path to, List<String> cmd) throws IOException {
    if (!Files.isDirectory(from)) return;
    cmd.add("-S");
    cmd.add(to.toString());
    try (Stream<Path> s = Files.walk(from)) {
      for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        String dir = p.getParent().getFileName().toString();
        Matcher v = Pattern.compile("-v(\\d+)$").matcher(dir);
        if (v.find() && Integer.parseInt(v.group(1)) > FW_API) continue;
        Path out = to.resolve(from.relativize(p).toString());
        Files.createDirectories(out.getParent());
        if (!p.toString().endsWith(".xml")) { Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING); continue; }
        String t = Files.readString(p);
        Files.writeString(out, dir.startsWith("values") ? fixValues(t) : fixXml(t));
      }
    }
  }

  static boolean known(String androidAttr) { return PUB.contains("attr/" + androidAttr); }

  static String fixValues(String t) {
    Matcher mm = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(t);
    while (mm.find()) MACROS.put(mm.group(1), mm.group(2));
    t = mm.replaceAll("");
    t = t.replaceAll("<id name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)", "<item type=\"id\" name=\"$1\"/>");
    t = t.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
    // style items for framework attributes aapt1 does not know
    t = Pattern.compile("\\s*<item name=\"android:(\\w+)\"[^>]*(/>|>[^<]*</item>)").matcher(t)
        .replaceAll(m -> known(m.group(1)) ? Matcher.quoteReplacement(m.group()) : drop());
    // declare-styleable: no duplicate attrs, no format on android: attrs, no unknown android: attrs
    return Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL).matcher(t).replaceAll(sm -> {
      Set<String> seen = new HashSet<>();
      String body = Pattern.compile("<attr[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL).matcher(sm.group(2)).replaceAll(m -> {
        String n = m.group(1), g = m.group();
        if (!seen.add(n)) return "";
        if (n.startsWith("android:")) {
          // a framework attr newer than aapt's framework-res: keep the R.styleable field (library code reads it)
          // by declaring a local attr android_X instead; its value is just never set from XML
          if (!known(n.substring(8))) return drop() + "<attr name=\"android_" + n.substring(8) + "\""
              + (PLACEHOLDERS.add(n) ? " format=\"reference|string|integer|float|boolean|color|dimension|fraction\"" : "") + "/>";
          g = g.replaceAll("\\s*format=\"[^\"]*\"", "");
        }
        return Matcher.quoteReplacement(g);
      });
      return Matcher.quoteReplacement(sm.group(1) + body + sm.group(3));
    });
  }

  static String fixXml(String t) {
    t = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"").matcher(t)
        .replaceAll(m -> known(m.group(1)) ? Matcher.quoteReplacement(m.group()) : drop());
    return t.replace("\"@id/", "\"@+id/"); // aapt1 cannot forward-reference ids
  }

  static String drop() { dropped++; return ""; }

  static void unzip(ZipInputStream in, Path dest) throws IOException {
    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
      if (e.isDirectory() || e.getName().startsWith("META-INF/") && !e.getName().startsWith("META-INF/services/")
          && !e.getName().endsWith(".kotlin_module") || e.getName().endsWith("module-info.class")) continue;
      Path out = dest.resolve(e.getName()).normalize();
      if (!out.startsWith(dest)) continue;
      Files.createDirectories(out.getParent());
      Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static String run(boolean echo, String... cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd) + " failed:\n" + out);
    if (echo && !out.isBlank()) System.out.println(out);
    return out;
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
    }
  }
}
