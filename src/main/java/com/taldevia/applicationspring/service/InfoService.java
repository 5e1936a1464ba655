/*
 * Reports the running application's host name, version and name, each worked out on first request
 * and then kept in a field. Version and name are resolved by trying three sources in turn: the
 * manifest served from the web application through the servlet context, the manifest found by the
 * class loader, and a pom.xml in the working directory. Each source method returns null when its
 * resource or attribute is absent or reading fails, and that null tells the caller to move on to
 * the next source. The servlet context arrives through setServletContext and is used only by the
 * first source.
 */
package com.taldevia.applicationspring.service;

import com.taldevia.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.jar.Manifest;
import java.util.logging.Logger;

import javax.servlet.ServletContext;

import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.springframework.stereotype.Service;
import org.springframework.web.context.ServletContextAware;

@Service
public class InfoService implements ServletContextAware {

    /**
     * Every lookup failure reaches this logger through Util.logError, wrapped in a new Exception
     * whose message names the source path.
     */
    public static final Logger logger = Util.getLogger(InfoService.class.getName());

    private ServletContext servletContext = null;

    /**
     * Together with version and name, a lazy cache where null means not computed yet; the find
     * methods always return non-null text, even the fallback messages, so a lookup that fails is
     * not retried on later calls.
     */
    private String host = null;

    private String version = null;

    private String name = null;

    /**
     * Only the first call performs the host lookup; later calls return the stored value.
     */
    public String getHost() {
        if (host == null) {
            host = findHost();
        }
        return host;
    }

    public String getVersion() {
        if (version == null) {
            version = findVersion();
        }
        return version;
    }

    public String getName() {
        if (name == null) {
            name = findName();
        }
        return name;
    }

    /**
     * If the local host cannot be resolved, the error is logged and the fixed text NO HOST NAME
     * becomes the cached value.
     */
    private String findHost() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException aUnknownHostException) {
            Util.logError(logger, new Exception("Error while retrieving host name", aUnknownHostException));
            return "NO HOST NAME";
        }
    }

    /**
     * The first non-null answer wins, so a served manifest with Implementation-Version hides any
     * version in the class-path manifest or pom.xml; if that manifest lacks the attribute, null is
     * returned and the next source is tried.
     */
    private String findVersion() {
        String aVersion;
        // Lookup order: binary manifest, project manifest, Maven pom
        aVersion = findManifestBinaryVersion();
        if (aVersion != null) return aVersion;
        aVersion = findManifestProjectVersion();
        if (aVersion != null) return aVersion;
        aVersion = findMavenProjectVersion();
        if (aVersion != null) return aVersion;
        return "NO VERSION FOUND";
    }

    /**
     * Same fallback chain as findVersion, but it reads Implementation-Title from the manifests and
     * the artifactId from pom.xml.
     */
    private String findName() {
        String aName;
        // Lookup order: binary manifest, project manifest, Maven pom
        aName = findManifestBinaryName();
        if (aName != null) return aName;
        aName = findManifestProjectName();
        if (aName != null) return aName;
        aName = findMavenProjectName();
        if (aName != null) return aName;
        return "NO VERSION FOUND";
    }

    /**
     * Reads the manifest relative to the web application root through the servlet context, so
     * setServletContext must have run before the first version or name lookup for this source to
     * be used.
     */
    private String findManifestBinaryVersion() {
        String aResourcePath = "/META-INF/MANIFEST.MF";
        // A null stream means the application holds no such resource, and control drops to the
        // final return null; try-with-resources closes the stream on every path.
        try (InputStream aManifestStream = servletContext.getResourceAsStream(aResourcePath)) {
            if (aManifestStream != null) {
                Manifest aManifest = new Manifest(aManifestStream);
                // Only the manifest's main section is consulted; per-entry sections are ignored.
                String aVersion = aManifest.getMainAttributes().getValue("Implementation-Version");
                if (aVersion != null) {
                    logger.fine("Version(" + aVersion + ") found in binary manifest(" + aResourcePath + ")");
                } else {
                    logger.fine("No version found in binary manifest(" + aResourcePath + ")");
                }
                // May be null when the manifest exists but lacks the attribute, and the caller
                // then falls through to the next source.
                return aVersion;
            }
        } catch (Exception aException) {
            // Any failure, including a malformed manifest, is logged instead of thrown, so the
            // public getter never fails because of this source.
            Util.logError(logger, new Exception("Error while trying to find version in binary manifest(" + aResourcePath + ")", aException));
        }
        return null;
    }

    private String findManifestProjectVersion() {
        String aResourcePath = "/META-INF/MANIFEST.MF";
        // Unlike the binary lookup, this asks the class loader that loaded InfoService, so the
        // result depends on the class path rather than the web application root.
        try (InputStream aManifestStream = this.getClass().getClassLoader().getResourceAsStream(aResourcePath)) {
            if (aManifestStream != null) {
                Manifest aManifest = new Manifest(aManifestStream);
                String aVersion = aManifest.getMainAttributes().getValue("Implementation-Version");
                if (aVersion != null) {
                    logger.fine("Version(" + aVersion + ") found in project manifest(" + aResourcePath + ")");
                } else {
                    logger.fine("No version found in project manifest(" + aResourcePath + ")");
                }
                return aVersion;
            }
        } catch (Exception aException) {
            Util.logError(logger, new Exception("Error while trying to find version in project manifest(" + aResourcePath + ")", aException));
        }
        return null;
    }

    private String findMavenProjectVersion() {
        String aResourcePath = "pom.xml";
        // A relative path resolved against the process working directory, so the pom is found only
        // when the process runs from the folder that holds it.
        File aProjectPom = new File(aResourcePath);
        if (aProjectPom.exists()) {
            try (InputStream aPomStream = new FileInputStream(aProjectPom)) {
                if (aPomStream != null) {
                    MavenXpp3Reader aPomReader = new MavenXpp3Reader();
                    // Read or parse errors from the reader land in the catch below, and the method
                    // then returns null.
                    Model aMavenModel = aPomReader.read(aPomStream);
                    String aVersion = aMavenModel.getVersion();
                    if (aVersion != null) {
                        logger.fine("Version(" + aVersion + ") found in project pom.xml(" + aResourcePath + ")");
                    } else {
                        logger.fine("No version found in project pom.xml(" + aResourcePath + ")");
                    }
                    return aVersion;
                }
            } catch (Exception aException) {
                Util.logError(logger, new Exception("Error while trying to find version in project pom.xml(" + aResourcePath + ")", aException));
            }
        }
        return null;
    }

    /**
     * Mirrors findManifestBinaryVersion but returns the Implementation-Title attribute.
     */
    private String findManifestBinaryName() {
        String aResourcePath = "/META-INF/MANIFEST.MF";
        try (InputStream aManifestStream = servletContext.getResourceAsStream(aResourcePath)) {
            if (aManifestStream != null) {
                Manifest aManifest = new Manifest(aManifestStream);
                String aName = aManifest.getMainAttributes().getValue("Implementation-Title");
                if (aName != null) {
                    logger.fine("Name(" + aName + ") found in binary manifest(" + aResourcePath + ")");
                } else {
                    logger.fine("No version found in binary manifest(" + aResourcePath + ")");
                }
                return aName;
            }
        } catch (Exception aException) {
            Util.logError(logger, new Exception("Error while trying to find version in binary manifest(" + aResourcePath + ")", aException));
        }
        return null;
    }

    /**
     * Mirrors findManifestProjectVersion but returns the Implementation-Title attribute.
     */
    private String findManifestProjectName() {
        String aResourcePath = "/META-INF/MANIFEST.MF";
        try (InputStream aManifestStream = this.getClass().getClassLoader().getResourceAsStream(aResourcePath)) {
            if (aManifestStream != null) {
                Manifest aManifest = new Manifest(aManifestStream);
                String aName = aManifest.getMainAttributes().getValue("Implementation-Title");
                if (aName != null) {
                    logger.fine("Name(" + aName + ") found in project manifest(" + aResourcePath + ")");
                } else {
                    logger.fine("No version found in project manifest(" + aResourcePath + ")");
                }
                return aName;
            }
        } catch (Exception aException) {
            Util.logError(logger, new Exception("Error while trying to find version in project manifest(" + aResourcePath + ")", aException));
        }
        return null;
    }

    private String findMavenProjectName() {
        String aResourcePath = "pom.xml";
        File aProjectPom = new File(aResourcePath);
        if (aProjectPom.exists()) {
            try (InputStream aPomStream = new FileInputStream(aProjectPom)) {
                if (aPomStream != null) {
                    MavenXpp3Reader aPomReader = new MavenXpp3Reader();
                    Model aMavenModel = aPomReader.read(aPomStream);
                    // The artifactId serves as the name; the pom's name element is not consulted.
                    String aName = aMavenModel.getArtifactId();
                    if (aName != null) {
                        logger.fine("Name(" + aName + ") found in project pom.xml(" + aResourcePath + ")");
                    } else {
                        logger.fine("No version found in project pom.xml(" + aResourcePath + ")");
                    }
                    return aName;
                }
            } catch (Exception aException) {
                Util.logError(logger, new Exception("Error while trying to find version in project pom.xml(" + aResourcePath + ")", aException));
            }
        }
        return null;
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    /**
     * Spring calls this because the class implements ServletContextAware; the context is only
     * stored here and is read later by the binary manifest lookups.
     */
    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }
}
