package app.feedback.live

import android.text.TextUtils

import androidx.lifecycle.LiveData

import androidx.core.util.Preconditions

import app.feedback.Report2

import app.feedback.firestore.PostDocument

import app.location.Coordinate
import app.location.GeoUtils

import com.google.common.collect.ImmutableList
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.GeoPoint
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QueryDocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot

import org.imperiumlabs.geofirestore.GeoFirestore
import org.imperiumlabs.geofirestore.GeoQuery
import org.imperiumlabs.geofirestore.listeners.GeoQueryEventListener

import pellerex.transportapi.Either

/**
 * Live data for a geofiltered FireStore document collection. Listens to the changes in the
 * underlying collection and updates the documents and queries accordingly. The [Report]
 * objects are generated using automatic toObject mapping from the documents.
 */
class GeoFilteredDocumentsLiveData
/**
 * Construct a new [GeoFilteredDocumentsLiveData].
 *
 * @param daldeZoCollection The FireStore [CollectionReference]
 * @param geoFirestore              GeoFirestore instance to use
 * @param brandFieldName            The brand value the documents must match
 */
(
        daldeZoCollection: CollectionReference,
        brandFieldName: String,
        geoFirestore: GeoFirestore) : LiveData<Either<Exception, ImmutableList<Report2>>>() {
    /**
     * The FireStore collection we are listening to.
     */
    val daldeZoCollection: CollectionReference

    /**
     * GeoFirestore instance used to create the geo query.
     */
    val geoFirestore: GeoFirestore

    /**
     * The geo query, created when the first query is started.
     */
    private var geoQuery: GeoQuery? = null

    /**
     * Whether [geoQueryEventListener] is currently registered on [geoQuery].
     */
    private var queryListenerAdded = false

    /**
     * The current location we are searching at.
     */
    private var location: Coordinate? = null

    /**
     * A map where the key is the key of the document, and the value is the listener registration for that
     * document in FireStore. (so we can unregister listeners).
     */
    private val listenerRegistrationMap = HashMap<String, ListenerRegistration>()

    /**
     * The fetched reports, keyed by document id.
     */
    private val daldeZoMap = HashMap<String, Report2>()

    /**
     * The brand value the documents must match.
     */
    val brandFieldName: String

    /**
     * The current [GeoQuery] radius in metres.
     */
    private var radiusMetres: Double

    /**
     * Handle events from our [GeoQuery] that finds us our original documents.
     */
    private val geoQueryEventListener = object : GeoQueryEventListener {
        // Documents already tracked are skipped, so entering the same key again never adds a
        // second snapshot listener.
        override fun onKeyEntered(documentID: String, location: GeoPoint) {
            if (!listenerRegistrationMap.containsKey(documentID)) {
                val newCommuterReportQuery = daldeZoCollection
                    .whereEqualTo(idFieldName, documentID)
                    .whereEqualTo(brandFieldKey, brandFieldName)

                // Each document gets its own listener so later edits refresh the posted list. The
                // registration is kept so it can be removed on exit or in endQuery.
                val registration = newCommuterReportQuery.addSnapshotListener(object : EventListener<QuerySnapshot?> {
                    override fun onEvent(newDataSnapshot: QuerySnapshot?,
                                         e: FirebaseFirestoreException?) {
                        if (newDataSnapshot != null) {
                            // No document matched both the id and the brand, so the current list
                            // is posted unchanged.
                            if (newDataSnapshot.isEmpty) {
                                postValue(Either.makeRight(ImmutableList.copyOf(daldeZoMap.values)))
                                return
                            }

                            // The query filters on a single id, so only the first change is read.
                            val dc = newDataSnapshot.documentChanges[0]
                            val doc = dc.document
                            val newCommuterReport = toCommuterReport(doc)

                            // Keyed by the geo key, this replaces any earlier version of the same
                            // report.
                            daldeZoMap.put(documentID, newCommuterReport)
                            postValue(Either.makeRight(ImmutableList.copyOf(daldeZoMap.values)))
                        }
                    }
                })
                listenerRegistrationMap.put(documentID, registration)
            }
        }

        override fun onKeyExited(documentID: String) {
            daldeZoMap.remove(documentID)
            // Detaching the registration stops later snapshots from putting the report back.
            listenerRegistrationMap.remove(documentID)?.remove()
            postValue(Either.makeRight(ImmutableList.copyOf(daldeZoMap.values)))
        }

        override fun onKeyMoved(documentID: String,
                                location: GeoPoint) {
        }

        // Posts whatever has loaded so far, which may be an empty list.
        override fun onGeoQueryReady() {
            postValue(Either.makeRight(ImmutableList.copyOf(daldeZoMap.values)))
        }

        override fun onGeoQueryError(exception: Exception) {
            postValue(Either.makeLeft(exception))
        }
    }

    init {
        this.daldeZoCollection = daldeZoCollection
        this.geoFirestore = geoFirestore
        this.brandFieldName = brandFieldName
        this.radiusMetres = DEFAULT_RADIUS_METRES

        // Rejects an empty brand before any query can be built with it.
        Preconditions.checkArgument(!TextUtils.isEmpty(brandFieldName))
        Preconditions.checkArgument(radiusMetres > 0)
    }

    // Queries run only while the LiveData has active observers.
    protected override fun onActive() {
        super.onActive()
        startQuery()
    }

    protected override fun onInactive() {
        super.onInactive()
        endQuery()
    }

    private fun endQuery() {
        // Per-document listeners are detached before the maps are cleared. An empty list is then
        // posted, so observers see no reports while inactive.
        for (lr in listenerRegistrationMap.values) {
            lr.remove()
        }
        // The geo query itself is kept and only its listeners are removed, so startQuery can reuse
        // it on the next activation.
        geoQuery?.run {
            ensureListenerRemoved(this)
        }
        listenerRegistrationMap.clear()
        daldeZoMap.clear()
        postValue(Either.makeRight(ImmutableList.copyOf(daldeZoMap.values)))
    }

    private fun startQuery() {
        // Nothing is queried until setLocation has supplied a location.
        location?.run {
            // Do we already have a query (?)
            if (geoQuery != null) {
                ensureListenerAdded(geoQuery!!,
                        geoQueryEventListener)
            } else {
                // Else we need to go make the geoquery:
                geoQuery = geoFirestore.queryAtLocation(GeoUtils.toGeoPoint(this),
                        radiusMetres / 1000.0)

                ensureListenerAdded(geoQuery!!,
                        geoQueryEventListener)
            }
        }
    }

    private fun updateQuery() {
        location?.run {
            if (geoQuery != null) {
                // The existing query is moved rather than rebuilt, and entries and exits keep
                // arriving through the same listener.
                geoQuery!!.center = GeoUtils.toGeoPoint(this)
                // GeoFirestore takes kilometres, so the default 50000 m becomes 50.0.
                geoQuery!!.radius = radiusMetres / 1000.0
                // While inactive only the query moves; onActive adds the listener.
                if (hasActiveObservers()) {
                    ensureListenerAdded(geoQuery!!,
                            geoQueryEventListener)
                }
            } else if (hasActiveObservers()) {
                startQuery()
            }
        }
    }

    private fun ensureListenerAdded(geoQuery: GeoQuery,
                                    listener: GeoQueryEventListener) {
        // The flag prevents registering the listener twice, which would deliver every event twice.
        if (!queryListenerAdded) {
            geoQuery.addGeoQueryEventListener(listener)
            queryListenerAdded = true
        }
    }

    private fun ensureListenerRemoved(geoQuery: GeoQuery) {
        if (queryListenerAdded) {
            geoQuery.removeAllListeners()
            queryListenerAdded = false
        }
    }

    // Firestore maps the document onto PostDocument with toObject, and that result is converted to
    // the domain Report.
    private fun toCommuterReport(doc: QueryDocumentSnapshot): Report2 {
        val postDocument = doc.toObject(PostDocument::class.java)
        return postDocument.toDomain()
    }

    /**
     * Set the location to query.
     */
    fun setLocation(latLng: Coordinate) {
        this.location = latLng
        updateQuery()
    }

    /**
     * @param radius query radius in metres, must be positive.
     */
    fun setRadius(radius: Double) {
        // Validated before storing, so a zero or negative radius never reaches the query.
        Preconditions.checkArgument(radius > 0)
        this.radiusMetres = radius
        updateQuery()
    }

    companion object {
        /**
         * The default query radius in metres.
         */
        val DEFAULT_RADIUS_METRES = 50000.0

        /**
         * FireStore field holding the document id.
         */
        val idFieldName = "id"

        /**
         * FireStore field holding the brand of a document.
         */
        val brandFieldKey = "brand"
    }
}
