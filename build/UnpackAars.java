import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: unzips the classes.jar of every AAR in args[0] into the class folder args[1],
 * so that javac and surefire see the Android libraries' classes.
 */
public class UnpackAars {

	public static void main(String[] args) throws IOException {
		File[] aars = new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"));
		Path out = Path.of(args[1]);
		if (aars == null) {
			return;
		}
		for (File aar : aars) {
			try (ZipFile zip = new ZipFile(aar)) {
				ZipEntry classes = zip.getEntry("classes.jar");
				if (classes == null) {
					continue;
				}
				try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(classes))) {
					for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
						Path target = out.resolve(e.getName()).normalize();
						if (e.isDirectory() || !target.startsWith(out) || e.getName().startsWith("META-INF/")) {
							continue;
						}
						Files.createDirectories(target.getParent());
						Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
	}
}
