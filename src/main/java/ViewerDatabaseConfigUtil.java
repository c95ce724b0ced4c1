/*
 * Generates an ORM table configuration file ahead of time for the persisted model and join
 * classes, so the ORM can read field mappings from that file instead of reflecting over each
 * class. It runs as a standalone program: main passes the fixed CLASSES array to the inherited
 * OrmLite writer. The output covers exactly the sixteen classes in that array, so a new persisted
 * entity must be added there and the program rerun.
 */
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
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

/**
 * The code generator for creates the ormlite_config.txt file used to speed up reflection for DB ORM operations.
 */
public class ViewerDatabaseConfigUtil extends OrmLiteConfigUtil {
    /**
     * The whole list of classes that we are going to cache DB query information
     */
    private static final Class<?>[] CLASSES = new Class[] {
            Article.class,
            ArticleSharedResource.class,
            Banner.class,
            CardTemplate.class,
            Collection.class,
            CollectionElement.class,
            Entitlement.class,
            FilteredCollectionData.class,
            Layout.class,
            LayoutCardTemplate.class,
            MasterAccount.class,
            Publication.class,
            PagedChunk.class,
            SharedResource.class,
            Tile.class,
            UnversionedReference.class
    };

    /**
     * Takes no arguments; any exception from reading the classes or writing the file propagates
     * and ends the run.
     */
    public static void main(String[] args) throws Exception {
        writeConfigFile("ormlite_config.txt", CLASSES);
    }
}
