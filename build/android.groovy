// Android build steps Maven lacks, run by gmavenplus at generate-sources.
import java.nio.file.*
import java.util.zip.*
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir.toPath()
def target = Paths.get(project.build.directory)

// 1. sources
project.addCompileSourceRoot(base.resolve('stubs/java').toString())

// 2. AARs: unzip each, put its classes.jar on the class path
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.extension = 'jar'
jarHandler.language = 'java'
jarHandler.addedToClasspath = true
def resDirs = [base.resolve('src/main/res'), base.resolve('stubs/res')]
def packages = [] as LinkedHashSet
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = target.resolve("aar/${a.groupId}-${a.artifactId}-${a.version}")
    if (!Files.exists(dir.resolve('AndroidManifest.xml'))) {
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { e ->
                def out = dir.resolve(e.name)
                Files.createDirectories(out.parent)
                Files.copy(zip.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING)
            }
        }
    }
    def classes = dir.resolve('classes.jar')
    if (!Files.exists(classes)) new ZipOutputStream(Files.newOutputStream(classes)).close()
    a.file = classes.toFile()
    a.artifactHandler = jarHandler
    def res = dir.resolve('res')
    if (Files.isDirectory(res) && res.toFile().list().length > 0) resDirs << res
    def pkg = dir.resolve('AndroidManifest.xml').toFile().text =~ /package="([^"]+)"/
    if (pkg.find()) packages << pkg.group(1)
}

// 3. Debian's aapt: R (app and every AAR package) and target/resources.ap_
def rDir = target.resolve('generated-sources/r')
Files.createDirectories(rDir)
def apk = target.resolve('resources.ap_')
def manifest = base.resolve('src/main/AndroidManifest.xml')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.toString(),
           '-I', project.properties['framework.res'], '-J', rDir.toString(), '-F', apk.toString()]
resDirs.findAll { Files.isDirectory(it) }.each { cmd += ['-S', it.toString()] }
packages.remove('mah.production.ve')
if (packages) cmd += ['--extra-packages', packages.join(':')]
def proc = cmd.execute()
def out = new StringBuilder()
proc.consumeProcessOutput(out, out)
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + out)
project.addCompileSourceRoot(rDir.toString())

// 4. Robolectric's test_config.properties
def assets = target.resolve('assets')
Files.createDirectories(assets)
def cfg = target.resolve('test-classes/com/android/tools/test_config.properties')
Files.createDirectories(cfg.parent)
cfg.toFile().text = """android_merged_manifest=${manifest}
android_merged_resources=${base.resolve('src/main/res')}
android_merged_assets=${assets}
android_resource_apk=${apk}
android_custom_package=mah.production.ve
"""

// The start command (start/) builds with the tests: it needs Robolectric.
project.addTestCompileSourceRoot(base.resolve('start').toString())
