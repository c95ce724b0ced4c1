/*
 * Keeps the pages ("chunks") of one collection in a list ordered by each chunk's first element
 * sort value, loading them from the database on first access and inserting new ones as they are
 * fetched. loadAt resolves a target by searching loaded chunks, calling a find-element or
 * get-entity endpoint, or reading the local cache, and wraps the result in a chunk placed through
 * addChunkSorted. mergeChunkIfOverlapped compares a changed chunk with its neighbours and folds an
 * overlapping one into it, rewriting element indexes and database rows, then dispatches the merge
 * signal. The list is guarded by _chunksLock. Static collaborators must be injected before any
 * instance is built or deserialized.
 */
package com.cytaza.android2.model;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.ViewerExceptionCode;
import com.cytaza.android2.collectionview.controller.LoadAt;
import com.cytaza.android2.collectionview.controller.LoadAtTarget;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.vo.ArticleDescriptor;
import com.cytaza.android2.model.vo.CollectionDescriptor;
import com.cytaza.android2.model.vo.ElementsDescriptor;
import com.cytaza.android2.model.vo.EntityDescriptor;
import com.cytaza.android2.operation.exceptions.DistributionException;
import com.cytaza.android2.operation.helpers.CollectionDependencyHelper;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;
import com.cytaza.android2.utils.DatabaseUtils;
import com.cytaza.android2.utils.EntityDeliveryServiceParser;
import com.cytaza.android2.utils.EntityDeliveryServiceParserException;
import com.cytaza.android2.utils.ExceptionUtils;
import com.cytaza.android2.utils.HttpUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class CollectionChunks implements IChunkList, Serializable
{
    private static final long       serialVersionUID = 1L;
    
    /**
     * The only state that survives serialization; both the collection and its chunks are reloaded
     * from it.
     */
    private String                  _collectionId    = null;
    /**
     * Not written by writeObject, so it is null after deserialization until getCollection reloads
     * it by id.
     */
    private Collection              _collection      = null;
    /**
     * Ordered by the first element's sort value of each chunk, compared as strings; read or change
     * it only while holding _chunksLock, and through getChunksInternal so the lazy load has run.
     */
    private LinkedList<ISignalingPagedChunk>   _chunks          = new LinkedList<ISignalingPagedChunk>();

    // Chunks are not serialized with this object; they are reloaded from the
    // database on first access. This marker records whether that has happened.
    private AtomicBoolean           _hasLoadedChunks = new AtomicBoolean(false);
    /**
     * Guards _chunks; a plain field rather than final so readObject can give a deserialized object
     * a fresh lock.
     */
    private Object                  _chunksLock      = new Object();
    
    /**
     * Initialized from the static _signalFactory, so static injection must already have run when a
     * constructor is called, or this throws NullPointerException.
     */
    private SignalFactory.SignalImpl<PropertyChange<IChunkList>> _chunkMergedSignal = CollectionChunks._signalFactory.createSignal();
    
    //
    // Decoupled Injections
    //
    @Inject static SettingsService      _settingsService;
    /**
     * Static fields set by CollectionChunks$$StaticInjection.inject and shared by every instance.
     */
    @Inject static SignalFactory        _signalFactory;
    @Inject static EntityDeliveryServiceParser _entityParser;
    @Inject static HttpUtils            _httpUtils;
    
    /**
     * Set per instance by CollectionChunks$$InjectAdapter.injectMembers; neither the constructor
     * nor readObject assigns them, so each instance must be member-injected before it creates,
     * merges or loads chunks.
     */
    @Inject EntityFactory               _entityFactory;
    @Inject ExceptionUtils              _exceptionUtils;
    @Inject CollectionDependencyHelper  _helper;
    @Inject DatabaseUtils               _databaseUtils;

    /**
     * The collection must be non-null, since its id is read at once; chunks are not loaded here
     * but on first access.
     */
    public CollectionChunks(Collection collection)
    {
        _collection      = collection;
        _collectionId    = collection.getId();
    }

    public PagedChunk createPagedChunk(ElementsDescriptor desc)
    {
        // addChunkSorted places the new chunk by its first sort value; a chunk whose first sort
        // value equals an existing one's stays out of the list but is still returned.
        PagedChunk chunk = _entityFactory.createSignalingChunk(this, desc);
        addChunkSorted(chunk);
        return chunk;
    }

    public PagedChunk createPagedChunk(List<CollectionElement> elements)
    {
        PagedChunk chunk = _entityFactory.createSignalingChunk(this, elements);
        addChunkSorted(chunk);
        return chunk;
    }

    /**
     * NB: Clients should synchronize on {@link _chunksLock} before calling this method.
     */
    private LinkedList<ISignalingPagedChunk> getChunksInternal()
    {
        // The flag is set before the query runs, so the addChunkSorted calls inside the load,
        // which re-enter this method on the same thread, return _chunks without loading again; a
        // failed query leaves the flag set and is not retried.
        synchronized (_hasLoadedChunks)
        {
            if (!_hasLoadedChunks.getAndSet(true))
            {
                // Load
                synchronized (Collection.DATABASE_LOCK)
                {
                    // Locks nest as _chunksLock (held by callers), _hasLoadedChunks,
                    // Collection.DATABASE_LOCK, then PagedChunk.DATABASE_LOCK; code that takes
                    // them in another order can deadlock against this path.
                    synchronized (PagedChunk.DATABASE_LOCK)
                    {
                        try
                        {
                            // Rows come back ordered by id, but each goes through addChunkSorted,
                            // so the list ends up ordered by sort value instead; getCollection
                            // here re-enters Collection.DATABASE_LOCK on the same thread.
                            List<PagedChunk> chunks = PagedChunk.getDao().queryBuilder().orderBy(
                                    "id", true).where().eq(
                                            "collectionId", this.getCollection()).query();
    
                            if (chunks != null)
                            {
                                for (PagedChunk chunk : chunks)
                                {
                                    addChunkSorted(chunk);
                                }
                            }
                        }
                        catch (SQLException e)
                        {
                            DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load CollectionChunk for Collection: " + _collectionId);
                        }
                    }
                }
            }
            
        }
        // Returns the live list, not a copy, so callers must keep holding _chunksLock while they
        // use it.
        return _chunks;
    }
    
    public List<ISignalingPagedChunk> getChunks()
    {
        synchronized (_chunksLock)
        {
            LinkedList<ISignalingPagedChunk> chunks = getChunksInternal();
            // The copy is taken under the lock, so callers can iterate it without locking and do
            // not see later inserts or merges.
            return new ArrayList<ISignalingPagedChunk>(chunks);
        }
    }

    public ISignalingPagedChunk getLeadingChunk()
    {
        ISignalingPagedChunk ret = null;

        synchronized (_chunksLock)
        {
            Iterator<ISignalingPagedChunk> itr = getChunksInternal().iterator();
            while (itr.hasNext())
            {
                ISignalingPagedChunk chunk = itr.next();
                // The leading chunk is the first in list order with no previous page; the result
                // is null if the list is empty or every chunk has one.
                if (chunk.getPrevPage() == null)
                {
                    ret = chunk;
                    break;
                }
            }
        }

        return ret;
    }

    public Collection getCollection()
    {
        // Lazy reload after deserialization; on SQLException the error is logged, null is returned
        // and the next call tries again.
        if (null == _collection)
        {
            synchronized (Collection.DATABASE_LOCK)
            {   try
                {
                    _collection = Collection.getDao().queryForId(_collectionId);
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load Collection: " + _collectionId);
                }
            }
        }
        return _collection;
    }

    @Override
    public ISignalingPagedChunk loadAt(LoadAtTarget loadAtTarget) throws Throwable
    {
        ISignalingPagedChunk pagedChunk = null;

        // Three load modes are handled; any other type leaves the result null.
        if (LoadAt.Type.LOAD_VIA_FIND_ELEMENT == loadAtTarget.type)
        {
            // A chunk already holding an element of the requested kind and name is returned as is,
            // with no request made.
            pagedChunk = findChunk(loadAtTarget.target);

            if (pagedChunk == null)
            {
                String findElementTemplate = getCollection().getFindElementHref();
    
                if (findElementTemplate == null)
                {
                    throw new IllegalArgumentException("findElementHref is not provided in Collection " + _collectionId);
                }

                // Braces are regex metacharacters, so the tokens are quoted before replaceAll; for
                // example a/{entityType}/{entityName} with type name article and name foo becomes
                // a/article/foo.
                String entityTypeToken = Pattern.quote("{entityType}");
                String entityNameToken = Pattern.quote("{entityName}");
         
                
                String temp = findElementTemplate.replaceAll(entityTypeToken, loadAtTarget.target.type.name);
                String findElement = temp.replaceAll(entityNameToken, loadAtTarget.target.name);
                
                // A null descriptor means nothing was found, and loadAt returns null rather than
                // throwing.
                ElementsDescriptor elementsDescriptor = PagedChunk.loadAt(findElement);
                if (elementsDescriptor != null)
                {
                    pagedChunk = createPagedChunk(elementsDescriptor);
                }
            }
        }
        else if (LoadAt.Type.LOAD_VIA_GET_ENTITY == loadAtTarget.type)
        {
            // The get-entity template comes from the current publication, not from this
            // collection.
            Publication publication = MainApplication.getPublication().getCurrent();
            String getEntityHref = publication.getGetEntityHref();
            
            String entityTypeToken = Pattern.quote("{entityType}");
            String entityNameToken = Pattern.quote("{entityName}");
     
            
            String temp = getEntityHref.replaceAll(entityTypeToken, loadAtTarget.target.type.name);
            String entityPath = temp.replaceAll(entityNameToken, loadAtTarget.target.name);
            
            if (loadAtTarget.target instanceof LoadAt.CollectionTarget)
            {
                // Collections are requested with all embedded content; articles are requested
                // plain.
                entityPath += "?embed=all";
            }
            
            // getEntity returns null when the target is neither a collection nor an article, which
            // gives a null result here.
            EntityDescriptor entityDescriptor = getEntity(entityPath, loadAtTarget);
            if (entityDescriptor != null)
            {
                pagedChunk = createPagedChunk(entityDescriptor);
            }
        }
        else if (LoadAt.Type.LOAD_VIA_LOCAL_CACHE == loadAtTarget.type)
        {
            // Throws DistributionException with NOT_FOUND when nothing is cached under the
            // target's name.
            pagedChunk = loadFromLocalCache(loadAtTarget);
        }

        return pagedChunk;
    }

    /**
     * Merges chunk with any neighbour whose sort range overlaps it: PREV checks only the previous
     * neighbour, NEXT only the next, and INIT first re-sorts chunk and then checks both.
     */
    @Override
    public void mergeChunkIfOverlapped(ISignalingPagedChunk chunk, ISignalingPagedChunk.LoadMoreOption option)
    {
        ISignalingPagedChunk previousChunk = null;
        ISignalingPagedChunk currentChunk = null;
        ISignalingPagedChunk nextChunk = null;

        synchronized(_chunksLock)
        {
            boolean foundChunkInList = false;
            // First pass records the chunks just before and after chunk in the current order; if
            // chunk is not in the list, nextChunk stays null.
            Iterator<ISignalingPagedChunk> itr = _chunks.listIterator();
            
            // locate the chunk in the list
            while (itr.hasNext())
            {
                previousChunk = currentChunk;
                currentChunk = itr.next();

                if (currentChunk == chunk)
                {
                    foundChunkInList = true;
                    
                    if (itr.hasNext())
                    {
                        nextChunk = itr.next();
                    }
                    else
                    {
                        nextChunk = null;
                    }
                    
                    break;
                }
            }

            // An INIT chunk's content has been replaced, so its old position may be wrong and its
            // neighbours are found again.
            if (ISignalingPagedChunk.LoadMoreOption.INIT == option)
            {
                // here we have to search the full list, becuase there is no
                // way to determine which chunk is prev and which is next.
                if (foundChunkInList)
                {
                    // remove changed chunk (wherever it may be in the list)
                    _chunks.remove(chunk);
                    
                    // then insert a re-sorted changed chunk
                    addChunkSorted(chunk);

                    // addChunkSorted refuses a chunk whose first sort value equals another's, so
                    // it goes right after that chunk; index counts through the match, so with
                    // first values a, c and a chunk starting with c the loop stops at 2 and it
                    // lands after c, and with no match it is appended.
                    if (!_chunks.contains(chunk))
                    {
                        // a chunk with the same first sort value kept it out, so place it
                        // right after that chunk
                        String firstSortValue = chunk.getElements().getFirst().getSortValue();
                        int index = 0;
                        for (ISignalingPagedChunk other : _chunks)
                        {
                            index++;
                            if (!other.getElements().isEmpty() &&
                                    firstSortValue.equals(other.getElements().getFirst().getSortValue()))
                            {
                                break;
                            }
                        }
                        _chunks.add(index, chunk);
                    }

                    // NB: this is certainly not efficient, but we don't expect
                    // to see very many INIT cases, so we'll do it for the
                    // code maintenance.
                    itr = _chunks.listIterator();
                    // Second pass over the re-sorted list finds the new neighbours.
                    currentChunk = null;
                    
                    while (itr.hasNext())
                    {
                        previousChunk = currentChunk;
                        currentChunk = itr.next();

                        if (currentChunk == chunk)
                        {
                            if (itr.hasNext())
                            {
                                nextChunk = itr.next();
                            }
                            else
                            {
                                nextChunk = null;
                            }
                    
                            break;
                        }
                    }
                }
                else
                {
                    // Not in the list: the first chunk whose first sort value is greater becomes
                    // the next neighbour and the one scanned before it the previous; this branch
                    // does not add chunk to the list.
                    String firstSortValueInNewChunk = chunk.getElements().getFirst().getSortValue();

                    itr = _chunks.listIterator();
                    currentChunk = null;
                    while (itr.hasNext())
                    {
                        previousChunk = currentChunk;
                        currentChunk = itr.next();

                        String firstSortValueInCurrentChunk = currentChunk.getElements().getFirst().getSortValue();

                        // A chunk without a sort value is not compared, as in the INIT re-sort.
                        if (firstSortValueInCurrentChunk == null || firstSortValueInNewChunk == null)
                        {
                            continue;
                        }

                        if (firstSortValueInCurrentChunk.compareTo(firstSortValueInNewChunk) > 0)
                        {
                            nextChunk = currentChunk;
                            break;
                        }
                    }

                    if (nextChunk == null)
                    {
                        // no chunk sorts after it, so the last chunk is its previous neighbour
                        previousChunk = currentChunk;
                    }
                }
            }

            // Overlap with the previous chunk means its last sort value is at or after chunk's
            // first; for example a previous ending f and a chunk starting d merge because f >= d,
            // and the comparison is lexicographic, so 10 sorts before 9.
            if (previousChunk != null &&
                    (ISignalingPagedChunk.LoadMoreOption.PREV == option ||
                     ISignalingPagedChunk.LoadMoreOption.INIT == option))
            {
                String lastSortValueInPrevChunk = previousChunk.getElements().getLast().getSortValue();
                String firstSortValueInCurrentChunk = chunk.getElements().getFirst().getSortValue();
                if (null != lastSortValueInPrevChunk && null != firstSortValueInCurrentChunk &&
                        lastSortValueInPrevChunk.compareTo(firstSortValueInCurrentChunk) >= 0)
                {
                    mergePreviousChunkIntoNextChunk(previousChunk, chunk);
                }
            }

            // Overlap with the next chunk means its first sort value is at or before chunk's last;
            // in INIT both merges can run in turn, the second seeing chunk as already changed by
            // the first.
            if (nextChunk != null &&
                    (ISignalingPagedChunk.LoadMoreOption.NEXT == option ||
                     ISignalingPagedChunk.LoadMoreOption.INIT == option))
            {
                String firstSortValueInNextChunk = nextChunk.getElements().getFirst().getSortValue();
                String lastSortValueInCurrentChunk = chunk.getElements().getLast().getSortValue();
                if (null != firstSortValueInNextChunk && null != lastSortValueInCurrentChunk &&
                        firstSortValueInNextChunk.compareTo(lastSortValueInCurrentChunk) <= 0)
                {
                    mergeNextChunkIntoPreviousChunk(nextChunk, chunk);
                }
            }
        }
    }

    //
    // We know changedChunk has been updated to reflect it's full overlap
    // to be merged with previousChunk, but not the other way around.
    // So, search for previousChunk (which is a neighbor of changedChunk)
    // in changedChunk, find the last element and traverse next in
    // changedChunk to find the first non-previous element.  Then
    // merge previousChunk's previous elements into changedChunk, and delete previousChunk.
    //
    private void mergePreviousChunkIntoNextChunk(
            final ISignalingPagedChunk previousChunk, final ISignalingPagedChunk changedChunk)
    {
        // Re-enters the lock already held by mergeChunkIfOverlapped; every element of changedChunk
        // needs a non-null sort value, since compareTo is called on it.
        synchronized(_chunksLock)
        {
            boolean stitchElementFound = false;
            CollectionElement element = null;

            // get the last element of the previous chunk
            String sortValueToMatch = previousChunk.getElements().getLast().getSortValue();

            // starting from the first element is not always efficient, but
            // it will be the faster route in most cases.  And, the loop search to the end of the
            // list to the next chunk isn't efficient.
            LinkedList<CollectionElement> changedElementList = changedChunk.getElements();
            ListIterator<CollectionElement> changedElementsIt = changedElementList.listIterator();

            // discover the "end" of this chunk -- should stop where we encounter an element
            // with a handle on the sortValueToMatch.
            while (changedElementsIt.hasNext())
            {
                element = changedElementsIt.next();

                // Only an element with an exactly equal sort value counts as the stitch point.
                if (element.getSortValue().compareTo(sortValueToMatch) == 0)
                {
                    stitchElementFound = true;
                    break;
                }
            }

            if (stitchElementFound)
            {
                // erase the replicated previous(es)
                List<CollectionElement> overlappedElementList = new ArrayList<CollectionElement>();
                
                // The iterator sits just past the match, so walking back removes the match and
                // every element before it; for example changed a, b, c, d with a previous chunk
                // ending b loses a and b, leaving c, d.
                while (changedElementsIt.hasPrevious())
                {
                    element = changedElementsIt.previous();
                    overlappedElementList.add(element);
                    changedElementsIt.remove();
                }
                
                // Removed rows are deleted from the database before the surviving list is
                // rewritten.
                _databaseUtils.unPersistCollectionElementsInBatch(overlappedElementList);

                // add the previous elements
                LinkedList<CollectionElement> previousElementList = previousChunk.getElements();
                // Walking the previous elements backwards and adding each at the front keeps their
                // order: x, a, b in front of c, d gives x, a, b, c, d.
                Iterator<CollectionElement> previousElementsItr = previousElementList.descendingIterator();
                while (previousElementsItr.hasNext())
                {
                    element = previousElementsItr.next();
                    changedElementList.addFirst(element);
                }

                // add the index and chunk id into each element
                int index = 0;

                // Indexes restart at 0 across the merged list, and every element, including those
                // moved from previousChunk, now carries changedChunk's id.
                for (CollectionElement el : changedElementList)
                {
                    el.setChunkId(changedChunk.getId()); 
                    el.setIndex(index++);
                }

                // Important: update page data
                ((PagedChunk) changedChunk).updateViewableElementsList();
                ((PagedChunk) changedChunk).setPrevPage(previousChunk.getPrevPage());
                
                // Saves every element with its new chunk id and index; the prevPage set just above
                // carries previousChunk's link, so paging backwards continues past the removed
                // chunk.
                _databaseUtils.persistCollectionElementsInBatch(changedElementList); 

                // delete previous chunk in change
                _chunks.remove(previousChunk);

                // If unpersisting fails the chunk is already gone from the list, and only the
                // error is logged.
                try
                {
                    ((PagedChunk) previousChunk).unpersist();
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to unpersist chunk %d", previousChunk.getId());
                }
            }
            else
            {
                // nothing to stitch; no merge, no signal
                return;
            }
        }

        // Dispatched after the inner synchronized block, but when reached from
        // mergeChunkIfOverlapped the outer _chunksLock is still held, so listeners run while
        // holding it.
        _chunkMergedSignal.dispatch(new PropertyChange<IChunkList>(
                this, "chunkMerge", previousChunk, changedChunk, this));
    }

    //
    // We know changedChunk has been updated to reflect it's full overlap
    // to be merged with nextChunk, but not the other way around.
    // So, search for the first element of nextChunk in changedChunk and
    // drop everything from there on.  Then merge nextChunk's elements
    // into the end of changedChunk, and delete nextChunk.
    //
    private void mergeNextChunkIntoPreviousChunk(
            final ISignalingPagedChunk nextChunk, final ISignalingPagedChunk changedChunk)
    {
        synchronized(_chunksLock)
        {
            boolean stitchElementFound = false;
            CollectionElement element = null;

            // get the first element of the next chunk
            String sortValueToMatch = nextChunk.getElements().getFirst().getSortValue();

            // starting from the first element is not always efficient, but
            // it should be faster in most cases.  And, the loop search to the end of the
            // list to the next chunk isn't efficient.
            LinkedList<CollectionElement> previousElementList = changedChunk.getElements();
            ListIterator<CollectionElement> previousElementsIt = previousElementList.listIterator();

            // discover the "end" of this chunk -- should stop where we encounter an element
            // with a handle on the sortValueToMatch.
            while (previousElementsIt.hasNext())
            {
                element = previousElementsIt.next();

                // The stitch point is the element whose sort value equals nextChunk's first.
                if (element.getSortValue().compareTo(sortValueToMatch) == 0)
                {
                    stitchElementFound = true;
                    break;
                }
            }

            if (stitchElementFound)
            {
                // erase the replicated next(s)
                List<CollectionElement> overlappedElementList = new ArrayList<CollectionElement>();

                // Stepping back makes the next call return the match again, so the loop removes
                // the match and everything after it; for example changed a, b, c, d with a next
                // chunk starting c loses c and d, leaving a, b.
                previousElementsIt.previous();

                while (previousElementsIt.hasNext())
                {
                    element = previousElementsIt.next();
                    overlappedElementList.add(element);
                    previousElementsIt.remove();
                }

                _databaseUtils.unPersistCollectionElementsInBatch(overlappedElementList);

                // add the next elements
                LinkedList<CollectionElement> nextElementsList = nextChunk.getElements();
                Iterator<CollectionElement> nextElementsIt = nextElementsList.iterator();

                // Appending in iteration order keeps the sequence: next c, d, e after a, b gives
                // a, b, c, d, e.
                while (nextElementsIt.hasNext())
                {
                    element = nextElementsIt.next();
                    previousElementList.addLast(element);
                }

                // add the index and chunk id into each element
                int index = 0;

                // Reindexes from 0 and assigns every element, including those moved from
                // nextChunk, to changedChunk.
                for (CollectionElement el : previousElementList)
                {
                    el.setChunkId(changedChunk.getId()); 
                    el.setIndex(index++);
                }

                // Important: update page data
                ((PagedChunk) changedChunk).updateViewableElementsList();
                ((PagedChunk) changedChunk).setNextPage(((PagedChunk) nextChunk).getNextPage());

                // The nextPage set just above carries nextChunk's link, so paging forward
                // continues past the removed chunk.
                _databaseUtils.persistCollectionElementsInBatch(previousElementList);

                // delete next chunk in change
                _chunks.remove(nextChunk);

                try
                {
                    ((PagedChunk) nextChunk).unpersist();
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE,
                             e,
                             "Failed to unpersist chunk %d",
                             nextChunk.getId());
                }
            }
            else
            {
                // nothing to stitch; no merge, no signal
                return;
            }
        }

        // Same locking as the other merge: when reached from mergeChunkIfOverlapped, the caller's
        // lock is still held during dispatch.
        _chunkMergedSignal.dispatch(new PropertyChange<IChunkList>(
                this, "chunkMerge", nextChunk, changedChunk, this));
    }

    @Override
    public Signal<PropertyChange<IChunkList>> getChunkMergedSignal()
    {
        // One signal instance per object, replaced only by readObject.
        return _chunkMergedSignal;
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // The serialized form is just a long and the collection id, and readObject must read them
        // in this order; chunks, the collection, the signal and injected fields are not written.
        out.writeLong(serialVersionUID);

        out.writeObject(_collectionId);
    }

    private void readObject(ObjectInputStream in) throws IOException,
    ClassNotFoundException
    {
        // The stored version value is read and discarded.
        in.readLong();

        _collectionId = (String) in.readObject();

        // Rebuilds the unwritten state: an empty list with the load flag cleared so chunks reload
        // from the database on first access, a new lock, and a new signal, so listeners added
        // before serialization are gone; injected instance fields and _collection stay null here.
        _chunks = new LinkedList<ISignalingPagedChunk>();

        _hasLoadedChunks   = new AtomicBoolean(false);
        _chunksLock        = new Object();

        _chunkMergedSignal = _signalFactory.createSignal();
    }

    /*
     * NB: clients of this class should lock on {@link _chunksLock} for the duration thread safety is desired.
     */
    private void addChunkSorted(ISignalingPagedChunk newChunk)
    {
        // Takes _chunksLock itself, so it may be called without it, but callers that read the list
        // around the call must hold it for the whole sequence.
        synchronized(_chunksLock)
        {
            // A chunk already in the list is ignored, so adding it again leaves the list
            // unchanged.
            if (!getChunksInternal().contains(newChunk))
            {
                if (!getChunksInternal().isEmpty())
                {
                    int i = 0;
                    boolean inserted = false;
    
                    // The new chunk needs at least one element when the list is non-empty, since
                    // getFirst throws NoSuchElementException on an empty list.
                    String sorterForNewChunk = newChunk.getElements().getFirst().getSortValue();

                    for (ISignalingPagedChunk chunk : getChunksInternal())
                    {
                        LinkedList<CollectionElement> chunkElements = chunk.getElements();
    
                        // Empty chunks are skipped and do not advance i.
                        if (chunkElements.isEmpty())
                        {
                            continue;
                        }
    
                        String sorterForCurrentChunk = chunkElements.getFirst().getSortValue();

                        // A chunk without a sort value, such as one loaded from the local cache,
                        // is not compared and keeps its place.
                        if (sorterForCurrentChunk == null || sorterForNewChunk == null)
                        {
                            // A new chunk with no sort value therefore passes every chunk and goes
                            // to the end: with a, c plus a cached chunk the order becomes a, c,
                            // cached.
                            i++;
                            continue;
                        }

                        int cmp = sorterForCurrentChunk.compareTo(sorterForNewChunk);
    
                        // Inserts before the first chunk that sorts after it; with first values b,
                        // d and a new c, b gives cmp < 0 and i = 1, then d gives cmp > 0, so c
                        // goes in at 1, giving b, c, d. The list is changed inside the for-each,
                        // and the break that follows keeps the iterator from being used again.
                        if (cmp > 0)
                        {
                            // insert before the current node
                            getChunksInternal().add(i, newChunk);
                            inserted = true;
                            break;
                        }
                        else if (0 == cmp)
                        {
                            // An equal first sort value is treated as the same chunk and the new
                            // one is not added; the INIT path in mergeChunkIfOverlapped detects
                            // this through contains.
                            DpsLog.w(DpsLogCategory.ARTICLE_PROCESSING , "Chunk is already added");
                            inserted = true;
                            break;
                        }
    
                        i++;
                    }
    
                    if (!inserted)
                    {
                        // insert to the list's end.
                        getChunksInternal().add(i, newChunk);
                    }
                }
                else
                {
                    getChunksInternal().add(newChunk);
                }
            }
        }
    }
    
    /*
     * 
     * @return the chunk in which the specified element was found.
     */
    private ISignalingPagedChunk findChunk(LoadAt.Target target)
    {
        // Scans every element of every chunk and returns the first chunk holding content of the
        // target's kind with an equal name, or null.
        ISignalingPagedChunk pagedChunk = null;
        
        synchronized(_chunksLock)
        {
            boolean found = false;
            Iterator<ISignalingPagedChunk> itr = getChunksInternal().iterator();
            while (itr.hasNext() && !found)
            {
                ISignalingPagedChunk chunk = itr.next();
                LinkedList<CollectionElement> list = chunk.getElements();
                Iterator<CollectionElement> elementIterator = list.iterator();
                while (elementIterator.hasNext())
                {
                    CollectionElement element = elementIterator.next();
                    ContentElement<?> content = element.getContentElement();
                    // ARTICLE matches Article content and VIEW matches Collection content; any
                    // other target type never matches.
                    if (target.type == LoadAt.TargetType.ARTICLE && content instanceof Article ||
                            target.type == LoadAt.TargetType.VIEW && content instanceof Collection)
                    {
                        if (content.getName() != null && content.getName().equals(target.name))
                        {
                            found = true;
                            pagedChunk = chunk;
                            break;
                        }
                    }
                }
            }
        }
        
        return pagedChunk;
    }

    private EntityDescriptor getEntity(String entityPath, LoadAtTarget entityTarget) throws Throwable
    {
        EntityDescriptor entityDescriptor = null;
        Request currentRequest = null;
        URL requestUrl = null;
        Response response = null;

        try
        {
            // Each call builds a new request for the delivery URL that settings derive from
            // entityPath and runs it synchronously on the calling thread.
            Request.Builder requestBuilder = _httpUtils.createRequestBuilder();
            
            URL entityUrl = new URL(_settingsService.createDeliveryUrl(entityPath));
            requestBuilder.url(entityUrl);

            currentRequest = requestBuilder.build();

            response = _httpUtils.getHttpClient().newCall(
                    currentRequest).execute();

            // The parser is chosen by target class; for any other class the descriptor stays null.
            if (response.isSuccessful())
            {
                if (entityTarget.target instanceof LoadAt.CollectionTarget)
                {
                    entityDescriptor = _entityParser.parseCollection(response.body().byteStream());
                }
                else if (entityTarget.target instanceof LoadAt.ArticleTarget)
                {
                    entityDescriptor = _entityParser.parseArticle(response.body().byteStream());
                }
            }
            else if (response.code() == HttpURLConnection.HTTP_NOT_FOUND)
            {
                // A 404 maps to NOT_FOUND and every other failed status to BAD_RESPONSE; both
                // carry the request URL and the status code.
                throw new DistributionException(ViewerExceptionCode.NOT_FOUND,
                        "Http request failed", new IOException(),
                        currentRequest != null ? currentRequest.url()
                                : requestUrl, response.code());
            }
            else
            {
                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE,
                        "Http request failed", new IOException(),
                        currentRequest != null ? currentRequest.url()
                                : requestUrl, response.code());
            }
        }
        catch (IOException e)
        {
            // By IOException encountering in this scope, we don't know for sure
            // whether or not the HTTP request failed or not. Synthesize an
            // exception
            // to hold all of the information we know.
            throw _exceptionUtils.convertIOException(e);
        }
        catch (EntityDeliveryServiceParserException e)
        {
            // A parse failure has no HTTP status to report, so -1 is passed.
            throw new DistributionException(ViewerExceptionCode.PARSE_ERROR,
                    "EntityDeliveryServiceParserException when parsing a page from a paged collection",
                    e, currentRequest.url(), -1);
        }
        finally
        {
            // The body is closed on every path, including those that throw.
            if (response != null)
            {
                try
                {
                    response.body().close();
                }
                catch (Exception e)
                {
                    // closing the body is best effort
                }
            }
        }

        return entityDescriptor;
    }
    
    /**
     * Wraps one fetched entity in a one-element chunk, adds it in sort order and persists it;
     * returns null only for a descriptor that is neither a collection nor an article.
     */
    private PagedChunk createPagedChunk(EntityDescriptor desc)
    {
        PagedChunk chunk = null;
        List<CollectionElement> collectionElementsAdded = new ArrayList<CollectionElement>();
        ContentElement contentElement;
        
        if (desc instanceof CollectionDescriptor)
        {
            try
            {
                // A dependency update failure is logged and the chunk is still built.
                _helper.updateDependencies((CollectionDescriptor) desc, false, true);
            }
            catch (final Throwable throwable)
            {
                DpsLog.e(DpsLogCategory.ENTITY_DOWNLOAD, throwable, "Failed to update Collection dependencies.");
            }
            
            contentElement = _entityFactory.getOrCreateFilteredCollection((CollectionDescriptor) desc);
        }
        else if (desc instanceof ArticleDescriptor)
        {
            contentElement = _entityFactory.getOrCreateArticle((ArticleDescriptor)desc);
        }
        else
        {
            // this shouldn't happen
            DpsLog.e( DpsLogCategory.ENTITY_DOWNLOAD,
                      "CollectionChunks.createPagedChunk: invalid EntityDescriptor" );
            return chunk;
        }
        
        // since we don't have another page to do a comparison with, we'd assume
        // the client has set a sortValue.
        CollectionElement collectionElement = _entityFactory.createCollectionElement(
                this.getCollection(), contentElement, 0, 0, desc.sortValue, null );
        
        try
        {
            // A failed element persist is ignored, and the element still goes into the chunk in
            // memory.
            collectionElement.persist();
        }
        catch (Exception ex)
        {
            // persisting the element is best effort
        }

        collectionElementsAdded.add(collectionElement);
        
        chunk = _entityFactory.createSignalingChunk(this, collectionElementsAdded);

        // Added to the list before persisting, so other readers see the chunk even if the persist
        // then fails and is only logged.
        addChunkSorted(chunk);

        try
        {
            chunk.persist();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE,
                     e,
                     "Failed to persist chunk %d",
                     chunk.getId());
        }

        return chunk;
    }

    /**
     * Builds a one-element chunk from the newest cached article or collection with the target's
     * name; the element has no sort value, so addChunkSorted appends it at the end and the overlap
     * checks in mergeChunkIfOverlapped skip it.
     */
    private PagedChunk loadFromLocalCache(LoadAtTarget loadAtTarget) throws Throwable
    {
        ContentElement contentElement = null;
        List<CollectionElement> collectionElementsAdded = new ArrayList<CollectionElement>();

        if (loadAtTarget.target instanceof LoadAt.ArticleTarget)
        {
            contentElement = _databaseUtils.getLatestArticleByName(loadAtTarget.target.name);
        }
        else if (loadAtTarget.target instanceof LoadAt.CollectionTarget)
        {
            contentElement = _databaseUtils.getLatestCollectionByName(loadAtTarget.target.name);
        }
        else
        {
            // this shouldn't happen...
            DpsLog.e( DpsLogCategory.ENTITY_DOWNLOAD,
                      "CollectionChunks.loadFromLocalCache: invalid load target type" );
        }

        // An unknown target type also ends here, since contentElement stays null.
        if (contentElement == null)
        {
            throw new DistributionException(ViewerExceptionCode.NOT_FOUND,
                    "Content is not in local cache", null, null, -1);
        }
        
        // the element is created without a sortValue
        CollectionElement collectionElement = _entityFactory.createCollectionElement(
                this.getCollection(), contentElement, 0, 0, null, null );
        
        try
        {
            collectionElement.persist();
        }
        catch (Exception ex)
        {
            // persisting the element is best effort
        }

        collectionElementsAdded.add(collectionElement);
        
        PagedChunk chunk = _entityFactory.createSignalingChunk(this, collectionElementsAdded);

        // Same add-then-persist order as the entity path, with the same logged-only persist
        // failure.
        addChunkSorted(chunk);

        try
        {
            chunk.persist();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE,
                     e,
                     "Failed to persist chunk %d",
                     chunk.getId());
        }

        return chunk;
    }

}
