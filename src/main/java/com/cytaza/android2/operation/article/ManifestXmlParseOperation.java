/*
 * Parses an article's manifest.xml into an ArticleManifestDescriptor and attaches it to the
 * article, but only when no manifest is set yet. If the article is not installed, it first reads
 * the manifests of the article's other stored versions and builds a lookup of their resources by
 * href and md5. It then copies matching files that are missing from this article's folder, and
 * blocks purges of those versions while it does so. For HTML index manifests, every resource is
 * also exposed as a shared resource. _purgeManager is used only on that copy path and is filled by
 * member injection, not by the constructor.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.articlemodel.parser.ArticleManifestXmlReader;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.vo.ArticleManifestDescriptor;
import com.cytaza.android2.model.vo.Resource;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.operation.purge.PurgeManager;
import com.cytaza.android2.utils.DatabaseUtils;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class ManifestXmlParseOperation extends Operation<OperationProgress> {

    private final Article _article;
    private final FileUtils _fileUtils;
    private final DatabaseUtils _databaseUtils;
    private final StreamFactory _streamFactory;
    private final ArticleManifestXmlReader _articleManifestXmlReader;
    /**
     * Not set by the constructor; the generated member injector assigns it after construction.
     */
    @Inject
    PurgeManager _purgeManager;

    public ManifestXmlParseOperation(Article article, FileUtils fileUtils, DatabaseUtils databaseUtils,
                                     StreamFactory streamFactory, ArticleManifestXmlReader articleManifestXmlReader) {

        super(true);

        _isCancelable = true;
        _article = article;
        _fileUtils = fileUtils;
        _databaseUtils = databaseUtils;
        _streamFactory = streamFactory;
        _articleManifestXmlReader = articleManifestXmlReader;
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Parse:%s", DpsLog.getName(_article));

        // The whole parse is skipped when a manifest is already set, so running the operation
        // twice reads the file only once.
        if (_article.getManifest() == null) {
            String basePath = _article.getRoot().getAbsolutePath();

            DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Beginning manifest parse for article %s at path %s",
                _article.getId(),
                basePath
            );

            // The manifest is always read from manifest.xml directly inside the article root; for
            // example, root /x/art gives /x/art/manifest.xml.
            File manifestXmlFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.xml");
            InputStream isManifestXml = _streamFactory.createFileInputStream(manifestXmlFile);

            ArticleManifestDescriptor manifest = _articleManifestXmlReader.readArticleManifestXml(isManifestXml);

            // Files from other versions are reused only while the article is not installed. This
            // happens before setManifest, so the copying is done before the manifest is set on the
            // article.
            if (!_article.isInstalled(false)) {
                handleResourceFromOtherVersionIfAny(manifest, _article);
            }

            // For HTML index manifests, the shared resource array holds the full resource
            // collection, in the map's iteration order.
            if (manifest.isHtmlIndexType()) {
                Collection<Resource> resources = manifest.resources.values();
                manifest.sharedResources = resources.toArray(new Resource[resources.size()]);
            }

            _article.setManifest(_key, this, manifest);
            DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Completed manifest parse for article %s at path %s",
                _article.getId(),
                basePath
            );

            DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Parse Done: %s", DpsLog.getName(_article));
        }
    }

    @Override
    public String getThreadDescription() {
        return _article.getId();
    }

    /**
     * Copies files from other stored versions of the same entity into this article's folder when
     * both href and md5 match. Each prior article is registered as a purge blocker before its
     * manifest is read, and is unregistered only after the copy loop has finished. Returns early,
     * with no blockers registered, when this manifest has no resources or no other versions exist.
     */
    private void handleResourceFromOtherVersionIfAny(ArticleManifestDescriptor manifest, Article article) {
        if (manifest.resources == null || manifest.resources.isEmpty()) {
            return;
        }

        HashMap<String, HashMap<String, ResourceWithBasePath>> priorResourceMap = new HashMap<String, HashMap<String, ResourceWithBasePath>>();
        List<Article> priorArticles = _databaseUtils.getOtherVersionArticles(article.getEntityId(), article.getId());
        if (priorArticles == null || priorArticles.isEmpty()) {
            return;
        }
        for (Article priorArticle : priorArticles) {
            _purgeManager.registerPurgeBlocker(priorArticle, this, false);
            updateOtherResourceMap(priorResourceMap, priorArticle);
        }

        // Uses |= rather than || so that every resource is still tried after an earlier copy
        // succeeded.
        boolean copied = false;
        for (Resource resource : manifest.resources.values()) {
            copied |= copyOtherResourceIfMatch(priorResourceMap, resource, article);
        }

        for (Article priorArticle : priorArticles) {
            _purgeManager.unregisterPurgeBlocker(priorArticle, this, false, false);
        }

        // The purgeable size is recalculated only when at least one file was actually copied.
        if (copied) {
            _purgeManager.updatePurgeableSize(_article);
        }
    }

    /**
     * Adds each resource from one prior article's manifest to map, keyed href → md5 and paired
     * with that article's root. For a given href and md5 the first entry found wins. So if two
     * prior articles both hold img/a.png with the same md5, the earlier one in the list supplies
     * it, while a different md5 under the same href gets its own entry. Any failure is logged and
     * that article is skipped; entries added before the failure stay in the map.
     */
    private void updateOtherResourceMap(HashMap<String, HashMap<String, ResourceWithBasePath>> map, Article article) {
        try {
            String basePath = article.getRoot().getAbsolutePath();
            File otherManifestXmlFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.xml");
            InputStream isManifestXml = _streamFactory.createFileInputStream(otherManifestXmlFile);
            ArticleManifestDescriptor otherManifestDesc = _articleManifestXmlReader.readArticleManifestXml(isManifestXml);
            // A null descriptor or a null resource map leaves map unchanged.
            if (otherManifestDesc == null || otherManifestDesc.resources == null) {
                return;
            }
            for (Resource resource : otherManifestDesc.resources.values()) {
                ResourceWithBasePath resourceWithBasePath = new ResourceWithBasePath(resource, basePath);

                HashMap<String, ResourceWithBasePath> hRefEntry = map.get(resource.href);
                if (hRefEntry != null) {
                    ResourceWithBasePath md5Entry = hRefEntry.get(resource.md5);
                    if (md5Entry == null) {
                        // only one copy is needed no matter where it is located
                        hRefEntry.put(resource.md5, resourceWithBasePath);
                    }
                } else {
                    map.put(resource.href, new HashMap<String, ResourceWithBasePath>());
                    map.get(resource.href).put(resource.md5, resourceWithBasePath);
                }
            }
        } catch (Exception e) {
            DpsLog.w(DpsLogCategory.ARTICLE_DOWNLOAD, "updateOtherResourceMap failed on %s", article.getId());
        }
    }

    /**
     * Returns true only when a file was copied. The destination is the resource href under this
     * article's root, and it is skipped if it resolves outside that root or already exists, so
     * existing files are never overwritten. A source is used only when href and md5 both match,
     * the file lies inside the other article's root, it exists, and its length equals the recorded
     * length. A failed copy is logged and returns false.
     */
    private boolean copyOtherResourceIfMatch(HashMap<String, HashMap<String, ResourceWithBasePath>> map,
                                             Resource currentResource, Article currentArticle) {
        boolean changed = false;
        String currentArticleBasePath = currentArticle.getRoot().getAbsolutePath();
        File toFile = _fileUtils.createFile(currentArticleBasePath + File.separatorChar + currentResource.href);
        if (!isWithinBasePath(currentArticleBasePath, toFile) || toFile.exists()) {
            return changed;
        }

        HashMap<String, ResourceWithBasePath> hRefEntry = map.get(currentResource.href);
        if (hRefEntry == null) {
            return changed;
        }

        ResourceWithBasePath md5Entry = hRefEntry.get(currentResource.md5);
        if (md5Entry == null) {
            return changed;
        }

        String otherArticleBasePath = md5Entry.basePath;
        // The stored resource's href equals currentResource.href, because the map was looked up by
        // that href.
        File fromFile = _fileUtils.createFile(otherArticleBasePath + File.separatorChar + md5Entry.resource.href);
        if (!isWithinBasePath(otherArticleBasePath, fromFile)) {
            return changed;
        }
        try {
            if (fromFile.exists() && fromFile.length() == md5Entry.resource.length) {
                // Creates any missing parent folders so that hrefs with subfolders can be copied.
                toFile.getParentFile().mkdirs();
                _fileUtils.copy(fromFile, toFile);
                changed = true;
            }
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.ARTICLE_DOWNLOAD, "Failed to copy %s to %s", fromFile.toString(), toFile.toString());
        }
        return changed;
    }

    /**
     * Compares canonical paths, so .. segments are resolved before the check. The separator is
     * appended to the base so that a sibling folder sharing a prefix does not match: base /d/a and
     * file /d/ab/x test /d/ab/x against /d/a/, which is false. The base folder itself also counts
     * as outside. An IOException returns false.
     */
    private static boolean isWithinBasePath(String basePath, File file) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Pairs a prior version's resource with the root folder of the article it came from, so the
     * source file path can be rebuilt when copying.
     */
    private static class ResourceWithBasePath {
        public final String basePath;
        public final Resource resource;

        public ResourceWithBasePath(Resource resource, String basePath) {
            this.basePath = basePath;
            this.resource = resource;
        }
    }
}
