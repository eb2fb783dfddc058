/*
 * Background job that downloads bird data. It first syncs a fixed list of common species by Latin
 * name, then syncs again each region add-on the user has bought. The job is built with top
 * priority, needs a network, is persisted, and uses the "sync_birds" group, so jobs sharing that
 * key run one after another. Its NetManager comes from the application's injector in the
 * constructor. Failures are retried only while the device reports a connection, and onCancel logs
 * when the queue gives up.
 */
package com.welletro.justbirds.net.job;

import com.lanbebex.utils.misc.NetUtils;
import com.welletro.justbirds.model.BirdAddOn;
import com.welletro.justbirds.net.NetManager;
import com.welletro.justbirds.ui.utils.BirdsApplication;
import com.welletro.justbirds.utils.BillingUtils;
import com.welletro.justbirds.utils.RegionsUtils;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class SyncBirdsJob extends Job {

    /**
     * Latin names passed as one list to NetManager.syncBirds at the start of every run, before any
     * region sync; adding a name here adds it to the base download.
     */
    public static String[] COMMON_BIRDS = {
            "Accipiter gentilis", "Accipiter nisus", "Acrocephalus palustris",
            "Acrocephalus schoenobaenus", "Acrocephalus scirpaceus", "Aegithalos caudatus",
            "Alauda arvensis", "Alcedo atthis", "Anas crecca", "Anas platyrhynchos",
            "Anas querquedula", "Anthus pratensis", "Anthus trivialis", "Ardea cinerea",
            "Asio otus", "Athene noctua", "Buteo buteo", "Carduelis cannabina", "Carduelis carduelis",
            "Chloris chloris", "Certhia familiaris", "Chroicocephalus ridibundus", "Ciconia ciconia",
            "Coccothraustes coccothraustes", "Columba livia", "Corvus corax", "Corvus corone",
            "Corvus frugilegus", "Corvus monedula", "Coturnix coturnix", "Crex crex", "Cuculus canorus",
            "Cygnus olor", "Dendrocopos major", "Dendrocopos medius", "Dendrocopos syriacus",
            "Emberiza citrinella", "Emberiza schoeniclus", "Erithacus rubecula", "Falco tinnunculus",
            "Ficedula albicollis", "Ficedula hypoleuca", "Ficedula parva", "Fringilla coelebs",
            "Fulica atra", "Galerida cristata", "Garrulus glandarius", "Hirundo rustica",
            "Lanius collurio", "Lanius excubitor", "Lanius minor", "Larus cachinnans", "Merops apiaster",
            "Emberiza calandra", "Motacilla alba", "Motacilla cinerea", "Motacilla citreola", "Muscicapa striata",
            "Nucifraga caryocatactes", "Oenanthe oenanthe", "Oriolus oriolus", "Panurus biarmicus",
            "Periparus ater", "Cyanistes caeruleus", "Lophophanes cristatus", "Parus major",
            "Poecile montanus", "Poecile palustris", "Passer montanus", "Passer domesticus",
            "Pelecanus crispus", "Pelecanus onocrotalus", "Phalacrocorax carbo", "Phoenicurus ochruros",
            "Phoenicurus phoenicurus", "Phylloscopus collybita", "Phylloscopus sibilatrix", "Pica pica",
            "Picus canus", "Prunella modularis", "Pyrrhula pyrrhula", "Regulus ignicapilla", "Regulus regulus",
            "Saxicola rubetra", "Saxicola torquatus", "Serinus serinus", "Sitta europaea", "Streptopelia decaocto",
            "Streptopelia turtur", "Strix aluco", "Sturnus vulgaris", "Sylvia atricapilla", "Sylvia borin",
            "Sylvia communis", "Sylvia curruca", "Troglodytes troglodytes", "Turdus merula", "Turdus philomelos",
            "Turdus pilaris", "Upupa epops", "Corvus cornix"
    };

    /**
     * Marked transient so the persisted job does not store the network manager. A job restored
     * from storage has this field unset until something injects it again.
     */
    @Inject
    transient NetManager mNetManager;
    public SyncBirdsJob() {
        // Priority.MAX is 10, the top of the 0 to 10 scale defined in Priority.
        super(new Params(Priority.MAX).requireNetwork().persist().groupBy("sync_birds"));
        // Injection runs after super, so a newly built job has mNetManager set before it is ever
        // queued or run.
        BirdsApplication.get().inject(this);
    }

    /**
     * Nothing is done when the job is enqueued; all work happens in onRun.
     */
    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // If this call or any later syncBirds call throws, the remaining regions are skipped, and
        // a retry starts over from this common-birds step.
        mNetManager.syncBirds(Arrays.asList(COMMON_BIRDS));
        List<BirdAddOn> availableRegions = RegionsUtils.getAddOnsForSale();
        // Only add-ons that are offered for sale and also purchased are fetched again. With two
        // regions for sale and one bought, syncBirds runs twice: once for the common list and once
        // for that region.
        for(BirdAddOn birdAddOn : availableRegions) {
            if(BillingUtils.hasPurchasedRegion(birdAddOn.region)) {
                Timber.d("Re download birds for " + birdAddOn.region);
                mNetManager.syncBirds(birdAddOn.region);
            }
        }
    }

    /**
     * Reached when the queue stops retrying, for instance after shouldReRunOnThrowable returns
     * false; it only logs.
     */
    @Override
    protected void onCancel() {
        Timber.e("Could not sync birds");
    }

    /**
     * Logs every failure. Returning false while offline tells the queue not to retry, which leads
     * to onCancel.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        Timber.w(throwable, throwable.getMessage());
        return NetUtils.isNetworkConnected(); // re run only while the network is connected
    }

}
