package com.cytaza.android2;

import com.cytaza.android2.entitlement.Entitlement;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Banner;
import com.cytaza.android2.model.CardTemplate;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.FilteredCollectionData;
import com.cytaza.android2.model.Layout;
import com.cytaza.android2.model.PagedChunk;
import com.cytaza.android2.model.Publication;
import com.cytaza.android2.model.SharedResource;
import com.cytaza.android2.model.Tile;
import com.cytaza.android2.model.joins.ArticleSharedResource;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.joins.LayoutCardTemplate;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.model.preflight.MasterAccount;
import com.cytaza.android2.persistence.ApplicationOpenHelper;
import com.squareup.okhttp.ConnectionPool;

import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowStatFs;

/**
 * MainApplication for test classes that Robolectric runs in one JVM: each test gets a new
 * application and a new database, but the classes keep their statics. Before the real onCreate
 * this drops what the previous application left there: the open helper's one-instance count, the
 * DAOs the model classes cache (bound to the old database) and the cached publication. It also
 * gives the device 1 GB of free storage, where Robolectric reports none, which would set
 * PurgeManager deleting whatever is downloaded, and it has native graphics set up their JNI
 * classes on the main thread.
 * Use with {@code @Config(application = FreshMainApplication.class)}.
 */
public class FreshMainApplication extends MainApplication {

    private static final Class<?>[] DAO_HOLDERS = { Article.class, Banner.class, CardTemplate.class, Collection.class,
            FilteredCollectionData.class, Layout.class, PagedChunk.class, Publication.class, SharedResource.class,
            Tile.class, ArticleSharedResource.class, CollectionElement.class, LayoutCardTemplate.class,
            UnversionedReference.class, MasterAccount.class, Entitlement.class };

    @Override
    public void onCreate() {
        try {
            ((AtomicInteger) field(ApplicationOpenHelper.class, "_instanceCount").get(null)).set(0);
            for (Class<?> holder : DAO_HOLDERS) {
                field(holder, "_dao").set(null, null);
            }
            field(MainApplication.class, "_publication").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // OkHttp's connection pool is a static too; a new process starts with an empty one.
        ConnectionPool.getDefault().evictAll();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        // Robolectric's native graphics look up their JNI classes on the first file decode. Done
        // on a renderer thread whose decode has an exception pending, the lookup aborts the JVM;
        // one decode here, on the main thread, does it first.
        try {
            File empty = File.createTempFile("decode", null);
            BitmapFactory.decodeFile(empty.getPath());
            empty.delete();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
