// Build helper (JDK 11+ single-file program), run with Jetifier (com.android.tools.build.jetifier:jetifier-processor)
// on its class path, as an Android build does for support-library AARs when android.enableJetifier is on:
//   java -cp <jetifier> build/Jetify.java <aar list in> <aar list out> <folder> <groupId:artifactId ...>
// Each AAR of the list (written by maven-dependency-plugin:build-classpath) that is one of the named artifacts is
// rewritten from the support library to androidx (classes, res, manifest) into the folder; the list written out names
// the rewritten copies in place of those AARs. A copy newer than its AAR is kept.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Collectors;

public class Jetify {
  public static void main(String[] args) throws Exception {
    Path outDir = Paths.get(args[2]);
    List<String> picked = new ArrayList<>();
    for (String a : args[3].trim().split("[,\\s]+")) if (!a.isEmpty()) picked.add("/" + a.replace('.', '/').replace(':', '/') + "/");
    Processor processor = null;
    List<String> out = new ArrayList<>();
    for (String aar : Files.readString(Paths.get(args[0])).trim().split(File.pathSeparator)) {
      Path in = Paths.get(aar);
      if (aar.isEmpty() || picked.stream().noneMatch(p -> aar.replace('\\', '/').contains(p))) { out.add(aar); continue; }
      Path copy = outDir.resolve(in.getFileName());
      if (!Files.exists(copy) || Files.getLastModifiedTime(copy).compareTo(Files.getLastModifiedTime(in)) < 0) {
        if (processor == null) processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
            false, false, true, false, true, null);
        Files.createDirectories(outDir);
        Files.deleteIfExists(copy);
        processor.transform2(Set.of(new FileMapping(in.toFile(), copy.toFile())), true, false);
        System.out.println("[Jetify] " + in.getFileName() + " -> " + copy);
      }
      out.add(copy.toString());
    }
    Files.writeString(Paths.get(args[1]), out.stream().collect(Collectors.joining(File.pathSeparator)));
  }
}
