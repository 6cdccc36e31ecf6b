package cz.dorvezo.startup

import android.content.Context

import cz.dorvezo.commons.Disposable
import cz.dorvezo.startup.StartupLifecycle.State.Morula

/**
 * Drives startup through the State entries in declaration order, notifying observers of each step
 * and saving each reached state.
 */
class StartupLifecycleRegistry(
    private val mContext: Context,
    componentFactory: ComponentFactory
) : StartupLifecycle {

    companion object {
        private val LOG = Embryo.createLog(StartupLifecycleRegistry::class.java)

        private fun logStateChangeTime(
            currentState: StartupLifecycle.State,
            targetState: StartupLifecycle.State,
            previousTimeStamp: Long,
            currentTimeStamp: Long,
            dispatchTimeStart: Long,
        ) {
            LOG.debug(
                "Startup state changed from ${currentState.name} to ${targetState.name} in ${currentTimeStamp - previousTimeStamp}ms; " +
                        "Callback dispatch took ${currentTimeStamp - dispatchTimeStart}ms"
            )
        }

        private fun logBeforeStateChange(targetState: StartupLifecycle.State) {
            LOG.debug("Changing startup state to ${targetState.name}")
        }
    }


    private var mState = Morula
    private var mRunningUpgrade = false
    private var mTargetState = Morula
    private var mLastUpgradeTime = System.currentTimeMillis()
    private val mStartupLifecycleStorage = StartupLifecycleStorage()

    val mStartupLifecycleObservers = mutableSetOf<StartupLifecycleObserver>()


    init {
        mStartupLifecycleObservers.addAll(
            ObserverRegistrarProvider(componentFactory).getObservers()
        )
    }

    override val currentState: StartupLifecycle.State
        get() = mState

    override val restartState: StartupLifecycle.State
        get() = mStartupLifecycleStorage.loadState()

    /**
     * Upgrades the state of this registry.
     * @param targetState state to upgrade to
     */
    @Synchronized
    fun upgradeState(targetState: StartupLifecycle.State) {
        // Compares against the requested target, not the reached state, so a repeated or lower
        // request during a running upgrade is dropped.
        if (mTargetState.isAtLeast(targetState)) {
            LOG.info("Ignoring upgrade to ${targetState.name} since we are already at ${mTargetState.name}")
            return
        }
        mTargetState = targetState
        // A call made from inside an observer callback only raises the target; the running poller
        // picks it up on its next loop.
        if (mRunningUpgrade) {
            LOG.debug("Upgrade already running, returning")
            return
        }
        mRunningUpgrade = true
        try {
            upgradeStatePoller()
        } finally {
            mRunningUpgrade = false
        }
    }

    private fun upgradeStatePoller() {
        // Loops because callbacks may raise mTargetState while upgradeStateTo is stepping.
        while (!mState.isAtLeast(mTargetState)) {
            upgradeStateTo(mTargetState)
        }
    }

    private fun upgradeStateTo(targetState: StartupLifecycle.State) {
        val states = StartupLifecycle.State.entries
        // Steps one entry at a time, so every intermediate state is dispatched, never skipped.
        var i = states.indexOf(mState)
        var currentState = mState
        while (!currentState.isAtLeast(targetState)) {
            i++
            var nextState = currentState
            try {
                nextState = states[i]
                val dispatchTimeStart = System.currentTimeMillis()
                logBeforeStateChange(nextState)
                // Each phase iterates a copy, so observers may add or remove observers during
                // dispatch.
                dispatchBeforeStateChange(mStartupLifecycleObservers.toMutableList(), nextState)
                // mState changes between the before and on phases: before-callbacks still see the
                // old state.
                mState = nextState
                dispatchStateChange(mStartupLifecycleObservers.toMutableList(), nextState)
                dispatchAfterStateChange(mStartupLifecycleObservers.toMutableList(), nextState)
                val currentTimeStamp = System.currentTimeMillis()
                logStateChangeTime(
                    currentState,
                    nextState,
                    mLastUpgradeTime,
                    currentTimeStamp,
                    dispatchTimeStart
                )
                // The first logged duration counts from registry creation, later ones from the
                // previous step.
                mLastUpgradeTime = currentTimeStamp
                mStartupLifecycleStorage.saveState(mState)
                currentState = nextState
            } catch (e: Throwable) {
                // On any failure mState returns to the last fully dispatched state and the error
                // is rethrown; the saved state stays at that last step too.
                mState = currentState
                LOG.error("Error during state change to $nextState %s", e)
                LOG.info("Reverting to state $currentState")
                throw e
            }
        }
    }

    /**
     * Adds an observer to this registry, which will, if necessary, receive
     * any callbacks for the previous transitions, in order.
     * @param observer the observer to add
     */
    override fun observe(observer: StartupLifecycleObserver) = kotlin.runCatching {
        // Remove then add avoids a duplicate entry for an observer already present.
        mStartupLifecycleObservers.remove(observer)
        mStartupLifecycleObservers.add(observer)

        // A late observer replays all three phases for every state already reached, in order, so
        // it sees the same sequence as early observers.
        StartupLifecycle.State.entries
            // exclude the first state, there is no transition into it
            .filter { mState.isAtLeast(it) && it != Morula }
            .forEach {
                dispatchBeforeStateChange(listOf(observer), it)
                dispatchStateChange(listOf(observer), it)
                dispatchAfterStateChange(listOf(observer), it)
            }

        Disposable.fromRunnable { mStartupLifecycleObservers.remove(observer) }
    }.onFailure {
        // Startup exceptions go to the handler and are then rethrown; other failures are only
        // rethrown.
        if (it is StartupException) {
            StartupExceptionHandler.onStartupException(mContext, it, "During adding observer $observer")
        }
    }.getOrThrow()


    /**
     * Runs the callback when the UI is fully ready.
     * If the UI is already ready, the callback is executed immediately.
     *
     * @param callback the callback to execute when the UI is ready.
     * @return a [Disposable] that can be used to dispose the callback.
     */
    override fun whenUIReady(callback: Context.() -> Unit): Disposable {
        // When already ready the callback runs at once on the registry's context and nothing stays
        // registered.
        if (mState.isUIReady) {
            mContext.callback()
            return Disposable.disposed()
        }
        // Otherwise it runs on reaching the Idlyfree transition; the returned Disposable removes
        // the observer.
        return observe(object : StartupLifecycleDefaultObserverAdapter() {
            override fun onIdlyfree(context: Context) {
                context.callback()
            }
        })
    }

    /**
     * Runs the callback when the SDK is fully ready.
     * If the SDK is already ready, the callback is executed immediately.
     *
     * @param callback the callback to execute when the SDK is ready.
     * @return a [Disposable] that can be used to dispose the callback.
     */
    override fun whenSDKReady(callback: Context.() -> Unit): Disposable {
        if (mState.isSDKReady) {
            mContext.callback()
            return Disposable.disposed()
        }
        return observe(object : StartupLifecycleDefaultObserverAdapter() {
            override fun onEonZoic(context: Context) {
                context.callback()
            }
        })
    }

    /**
     * Runs the callback when the startup is fully ready.
     * If the startup is already ready, the callback is executed immediately.
     *
     * @param callback the callback to execute when the startup is ready.
     * @return a [Disposable] that can be used to dispose the callback.
     */
    override fun whenReady(callback: Context.() -> Unit): Disposable {
        if (mState.isReady) {
            mContext.callback()
            return Disposable.disposed()
        }
        return observe(object : StartupLifecycleDefaultObserverAdapter() {
            override fun onReadyEarly(context: Context) {
                context.callback()
            }
        })
    }

    /**
     * Unlike observe, no replay of past transitions and no Disposable, so the observer stays until
     * removed directly.
     */
    fun observeForever(observer: StartupLifecycleObserver) {
        mStartupLifecycleObservers.remove(observer)
        mStartupLifecycleObservers.add(observer)
    }

    private fun dispatchBeforeStateChange(
        observers: List<StartupLifecycleObserver>,
        nextState: StartupLifecycle.State
    ) {
        dispatchLifecycleChange(observers) { beforeStateChange(nextState) }
    }

    private fun dispatchStateChange(
        observers: List<StartupLifecycleObserver>,
        nextState: StartupLifecycle.State
    ) {
        dispatchLifecycleChange(observers) { onStateChange(nextState) }
    }

    private fun dispatchAfterStateChange(
        observers: List<StartupLifecycleObserver>,
        nextState: StartupLifecycle.State
    ) {
        dispatchLifecycleChange(observers) { afterStateChange(nextState) }
    }

    private fun dispatchLifecycleChange(
        observers: List<StartupLifecycleObserver>,
        actor: StartupLifecycleObserver.() -> (Context) -> Unit
    ) {
        for (observer in observers) {
            // Each actor picks a callback from the observer, which is then called with the
            // registry context; an exception stops the remaining observers.
            actor.invoke(observer).invoke(mContext)
        }
    }
}
