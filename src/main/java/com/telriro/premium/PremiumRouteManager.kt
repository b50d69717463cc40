package com.telriro.premium

import android.content.Context
import android.content.Intent
import com.telriro.premium.delegate.PremiumScreenType
import com.telriro.premiumhelper.serverdriven.ServerDrivenLayoutManager
import com.telriro.premiumhelper.serverdriven.ServerDrivenRouterStrategy

/**
 * Public implementation of [PremiumRouteApi] that routes requests through a strategy chain:
 * 1. Server-Driven UI (if enabled)
 * 2. Custom Strategy (if set)
 * 3. Default XML Strategy
 */
class PremiumRouteManager : PremiumRouteApi {
    private var routeStrategy: PremiumRouteStrategy = buildStrategyChain(null)
    private var customStrategy: PremiumRouteStrategy? = null

    /**
     * Order sets priority: server-driven first, then custom, with the XML default last so the
     * chain always yields an intent.
     */
    private fun buildStrategyChain(layoutManager: ServerDrivenLayoutManager?): PremiumRouteStrategy {
        val strategies = buildList {
            layoutManager?.let { add(ServerDrivenRouterStrategy(it)) }
            customStrategy?.let { add(it) }
            add(DefaultXmlRouteStrategy())
        }
        return ChainRouteStrategy(strategies)
    }

    /**
     * Creates a launch intent from the registered strategies and tags it with the
     * requested [PremiumScreenType].
     */
    private fun createScreenIntent(
        context: Context,
        screenType: PremiumScreenType,
        source: String?
    ): Intent {
        // This check holds while DefaultXmlRouteStrategy ends the chain, since it returns an
        // intent for every screen type.
        val intent = checkNotNull(routeStrategy.createIntent(context, screenType, source)) {
            "Library strategy chain should never return null"
        }
        // This is added after the strategy runs, so every intent carries the screen type and
        // replaces any value a strategy set under this key.
        intent.putExtra("premium_screen_type", screenType)
        return intent
    }

    /**
     * Creates an Intent for the Start Like A Pro Activity
     */
    override fun createStartLikeProIntent(context: Context): Intent {
        return createScreenIntent(
            context = context,
            screenType = PremiumScreenType.START_LIKE_PRO,
            source = null
        )
    }

    /**
     * Launches RelaunchActivity with the given context and source.
     */
    override fun launchRelaunch(context: Context, source: String?) {
        val intent = createScreenIntent(
            context = context,
            screenType = PremiumScreenType.RELAUNCH,
            source = source
        )
        // Without an activity the paywall starts a task of its own.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Sets the server-driven layout manager and rebuilds the strategy chain
     */
    internal fun setLayoutManager(layoutManager: ServerDrivenLayoutManager?) {
        // Passing null drops the server-driven strategy. The custom strategy is read again at this
        // point.
        this.routeStrategy = buildStrategyChain(layoutManager)
    }
}
