/*
 * Defines the Dagger object graph: list wraps a single AppModule around the application, and
 * AppModule provides every shared service as a singleton. The providers feed one another through
 * their parameters. For example, StateManager is built from the bus, network, database, executor,
 * Picasso, sightings database, Google manager and job manager, and BirdsBillingManager is built
 * from that same bus and StateManager. MainThreadBus is the bus they all share. It lets any thread
 * post, and it moves every delivery onto the main thread.
 */
package com.welletro.justbirds.utils;

import android.os.Handler;
import android.os.Looper;

import com.path.android.jobqueue.BaseJob;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.di.DependencyInjector;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.squareup.picasso.Picasso;
import com.welletro.justbirds.component.SyncService;
import com.welletro.justbirds.net.DownloadService;
import com.welletro.justbirds.net.GoogleManager;
import com.welletro.justbirds.net.NetManager;
import com.welletro.justbirds.net.job.SyncBirdsJob;
import com.welletro.justbirds.provider.DatabaseHandler;
import com.welletro.justbirds.provider.GlobalSightingsDatabase;
import com.welletro.justbirds.provider.StateManager;
import com.welletro.justbirds.ui.activity.AllBirdPhotosActivity;
import com.welletro.justbirds.ui.activity.BirdDetailsActivity;
import com.welletro.justbirds.ui.activity.BirdMapActivity;
import com.welletro.justbirds.ui.activity.DelegateActivity;
import com.welletro.justbirds.ui.activity.FindPersonActivity;
import com.welletro.justbirds.ui.activity.MainActivity;
import com.welletro.justbirds.ui.activity.OurAppsActivity;
import com.welletro.justbirds.ui.activity.PurchaseActivity;
import com.welletro.justbirds.ui.activity.UserSightingsActivity;
import com.welletro.justbirds.ui.dialog.GoogleErrorDialogFragment;
import com.welletro.justbirds.ui.fragment.AllBirdPhotosFragment;
import com.welletro.justbirds.ui.fragment.BirdDetailsFragment;
import com.welletro.justbirds.ui.fragment.FindPersonFragment;
import com.welletro.justbirds.ui.fragment.LeftFragment;
import com.welletro.justbirds.ui.fragment.MainFragment;
import com.welletro.justbirds.ui.fragment.OurAppsFragment;
import com.welletro.justbirds.ui.fragment.PurchaseFragment;
import com.welletro.justbirds.ui.fragment.UserSightingsFragment;
import com.welletro.justbirds.ui.utils.ActivityHelper;
import com.welletro.justbirds.ui.utils.AllBirdPhotosAdapter;
import com.welletro.justbirds.ui.utils.BirdGridAdapter;
import com.welletro.justbirds.ui.utils.BirdsApplication;
import com.welletro.justbirds.ui.utils.FindPersonAdapter;
import com.welletro.justbirds.ui.utils.PhotosAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The modules of the application's object graph.
 */
public final class Modules {

    /**
     * Holds only static members and is never instantiated.
     */
    private Modules() {
    }

    /**
     * AppModule is the only module; it keeps the application for the providers that need a
     * Context.
     */
    public static Object[] list(BirdsApplication app) {
        return new Object[]{new AppModule(app)};
    }

    /** Injects every class that passes itself to BirdsApplication.inject, as it is at run time. */
    @Module(library = true, injects = {
            BirdsApplication.class,
            DelegateActivity.class, MainActivity.class, AllBirdPhotosActivity.class, BirdDetailsActivity.class,
            BirdMapActivity.class, PurchaseActivity.class, FindPersonActivity.class, OurAppsActivity.class,
            UserSightingsActivity.class,
            MainFragment.class, LeftFragment.class, AllBirdPhotosFragment.class, BirdDetailsFragment.class,
            PurchaseFragment.class, FindPersonFragment.class, OurAppsFragment.class, UserSightingsFragment.class,
            GoogleErrorDialogFragment.class,
            ActivityHelper.class, BirdGridAdapter.class, AllBirdPhotosAdapter.class, PhotosAdapter.class,
            FindPersonAdapter.class,
            DownloadService.class, SyncService.class, SyncBirdsJob.class
    })
    public static class AppModule {
        // Used as the Context by the Picasso, GlobalSightingsDatabase and JobManager providers.
        private final BirdsApplication mApp;

        public AppModule(BirdsApplication app) {
            mApp = app;
        }

        // Because it is a singleton, every class injected with a Bus shares this one instance.
        // BirdsBillingManager's @Produce methods only answer subscribers that register on this
        // same bus.
        @Provides @Singleton
        Bus provideBus() {
            return new MainThreadBus();
        }

        // One StateManager serves the whole graph, so the download that BirdsBillingManager starts
        // and the state that the screens read come from the same object.
        @Provides @Singleton
        StateManager provideStateManager(Bus bus, NetManager netManager, DatabaseHandler databaseHandler,
                ExecutorService executorService, Picasso picasso, GlobalSightingsDatabase database,
                GoogleManager googleManager, JobManager jobManager) {
            return new StateManager(bus, netManager, databaseHandler, executorService, picasso, database,
                    googleManager, jobManager);
        }

        @Provides @Singleton
        NetManager provideNetManager(DatabaseHandler databaseHandler) {
            return new NetManager(databaseHandler);
        }

        @Provides @Singleton
        DatabaseHandler provideDatabaseHandler() {
            return new DatabaseHandler();
        }

        @Provides @Singleton
        ExecutorService provideExecutorService() {
            // A cached pool starts threads on demand and reuses idle ones, so the number of
            // concurrent tasks is not bounded.
            return Executors.newCachedThreadPool();
        }

        @Provides @Singleton
        Picasso providePicasso() {
            // Picasso.with hands back its process-wide default instance for this context.
            return Picasso.with(mApp);
        }

        @Provides @Singleton
        GlobalSightingsDatabase provideGlobalSightingsDatabase() {
            return new GlobalSightingsDatabase(mApp);
        }

        @Provides @Singleton
        GoogleManager provideGoogleManager(Bus bus) {
            return new GoogleManager(bus);
        }

        @Provides @Singleton
        JobManager provideJobManager() {
            // Persisted jobs are restored without their transient injected fields: inject them again.
            Configuration configuration = new Configuration.Builder(mApp)
                    .injector(new DependencyInjector() {
                        @Override
                        public void inject(BaseJob job) {
                            // The job goes through the same inject call as the classes in the
                            // injects list; SyncBirdsJob is listed there, and Dagger needs that
                            // listing to inject it.
                            BirdsApplication.get().inject(job);
                        }
                    })
                    .build();
            return new JobManager(mApp, configuration);
        }

        // The constructor registers the manager on the bus, so creating it here is what makes its
        // producers answer new subscribers.
        @Provides @Singleton
        BirdsBillingManager provideBillingManager(Bus bus, StateManager stateManager) {
            return new BirdsBillingManager(bus, stateManager);
        }

        @Provides @Singleton
        BirdsStoreManager provideStoreManager() {
            return new BirdsStoreManager();
        }
    }

    /**
     * An Otto bus that accepts posts from any thread and delivers every event on the main thread.
     */
    public static class MainThreadBus extends Bus {
        /**
         * Bound explicitly to the main looper, so the bus can be constructed on any thread.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        public MainThreadBus() {
            // ThreadEnforcer.ANY turns off Otto's own main-thread check; post below moves the
            // delivery to the main thread instead.
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            // On the main thread, subscribers run before post returns. From any other thread, the
            // event is queued and delivered later, so the caller must not expect delivery to have
            // happened when post returns.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Calls Bus.post directly, which skips the thread check because the
                        // runnable already runs on the main looper.
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
