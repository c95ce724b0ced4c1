/*
 * Marks one tile of an article as installed under the operation's key and saves it, without
 * downloading anything.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Tile;
import com.cytaza.android2.operation.Operation;

public class TileSetDownloadedOperation extends Operation<Void>
{
    private final Article _article;
    private final Tile    _tile;

    public TileSetDownloadedOperation(Article article, Tile tile)
    {
        super(true);
        _article = article;
        _tile = tile;
    }

    @Override
    public void doWork() throws Throwable
    {
        DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Setting tile %d downloaded for article %s", _tile.getIndex(), _article.getId());
        _tile.setInstalled(_key, true);
        // A failure to persist is not caught here, so it propagates out of doWork and fails the
        // operation.
        _tile.persist();
    }

    @Override
    public String getThreadDescription()
    {
        // Example: article "a1", tile 3 gives "a1 tile#3", with no dash.
        return _article.getId() + " tile#" + _tile.getIndex();
    }
}
