/*
 * Holds one static slot per ad network, each paired with an index, plus a set of status flags, and
 * relays the hosting activity's start, resume and pause to every slot that is filled. It also
 * serves as the fallback listener for networks: resetFallbackIndex rewinds the shared
 * fallbackIndex, and getNextFallbackNetwork advances it and scans indexes up to maxFallbackIndex
 * for a network to show in a view. All of this state is static, so every instance reads and moves
 * the same fallbackIndex and network slots.
 */
package com.mivorio.dev137436.app238723;

import android.app.Activity;
import android.view.View;

public final class AdNetworkManager implements AdFallbackListener {
    /**
     * debugMode gates the only branch in the fallback scan that can pick a network, and it also
     * raises the lower bound of maxFallbackIndex. Both modes are fixed false in the static block.
     */
    private static final boolean debugMode;
    private static final boolean testMode;
    /**
     * Position of the last fallback attempt. It starts at 0 as a static int, is set back to 0 by
     * resetFallbackIndex, and grows by one on each getNextFallbackNetwork call that gets a
     * non-null view.
     */
    private static int fallbackIndex;
    /**
     * Each network slot below is paired with an int index. The notify methods visit the slots in
     * this declaration order and skip any slot that is null.
     */
    private static AdNetworkHost hostNetwork;
    private static int hostIndex;
    private static AdNetworkPause pauseNetwork;
    private static int pauseIndex;
    private static AdNetworkResume resumeNetwork;
    private static int resumeIndex;
    private static AdNetworkDestroy destroyNetwork;
    private static int destroyIndex;
    private static NullAdNetworkOne nullNetworkOne;
    private static int nullOneIndex;
    private static AdNetworkBanner bannerNetwork;
    private static int bannerIndex;
    private static LeadBoltNetwork leadBoltNetwork;
    private static int leadBoltIndex;
    private static AdNetworkSponsor sponsorNetwork;
    private static int sponsorIndex;
    private static NullAdNetworkFour nullNetworkFour;
    private static int nullFourIndex;
    private static AdNetworkThird thirdNetwork;
    private static int thirdIndex;
    private static NullAdNetworkFive nullNetworkFive;
    private static int nullFiveIndex;
    private static AdNetworkFourth fourthNetwork;
    private static int fourthIndex;
    private static NullAdNetworkThree nullNetworkThree;
    private static int nullThreeIndex;
    private static NullAdNetworkTwo nullNetworkTwo;
    private static int nullTwoIndex;
    private static AdNetworkFifth fifthNetwork;
    private static int fifthIndex;
    /**
     * Per-network flags start at -1 in the static block, as do the event flags from loadedFlag to
     * pendingFlag.
     */
    private static int hostFlag;
    private static int pauseFlag;
    private static int resumeFlag;
    private static int destroyFlag;
    private static int bannerFlag;
    private static int leadBoltFlag;
    private static int sponsorFlag;
    private static int thirdFlag;
    private static int fourthFlag;
    private static int fifthFlag;
    /**
     * Inclusive upper bound of the fallback scan.
     */
    private static final int maxFallbackIndex;
    private static int loadedFlag;
    private static int shownFlag;
    private static int closedFlag;
    private static int failedFlag;
    private static int pendingFlag;
    private static boolean activeFlag;

    static {
        // n is 0; it seeds leadBoltIndex and the starting value of max.
        final int n = 0;
        debugMode = false;
        testMode = false;
        hostIndex =  -1;
        pauseIndex =  -1;
        resumeIndex =  -1;
        destroyIndex =  -1;
        nullOneIndex =  -1;
        bannerIndex =  -1;
        // leadBoltIndex is the only index that starts at 0; every other index starts at -1.
        leadBoltIndex = n;
        sponsorIndex =  -1;
        nullFourIndex =  -1;
        thirdIndex =  -1;
        nullFiveIndex =  -1;
        fourthIndex =  -1;
        nullThreeIndex =  -1;
        nullTwoIndex =  -1;
        fifthIndex =  -1;
        hostFlag =  -1;
        pauseFlag =  -1;
        resumeFlag =  -1;
        destroyFlag =  -1;
        bannerFlag =  -1;
        leadBoltFlag =  -1;
        sponsorFlag =  -1;
        thirdFlag =  -1;
        fourthFlag =  -1;
        fifthFlag =  -1;
        loadedFlag =  -1;
        shownFlag =  -1;
        closedFlag =  -1;
        failedFlag =  -1;
        pendingFlag =  -1;
        activeFlag = false;
        // max is 0, or 1 in debug mode, so Math.max(max, 9) yields 9 in both modes and the scan
        // reaches index 9.
        int max = n;
        if (debugMode) {
            max = 1;
        }
        maxFallbackIndex = Math.max(max, 9);
    }

    // Each network is only looked up here; none has work to do.
    static void releaseNetworks() {
        if (hostNetwork != null) {
            final AdNetworkHost network = hostNetwork;
        }
        if (pauseNetwork != null) {
            final AdNetworkPause network = pauseNetwork;
        }
        if (resumeNetwork != null) {
            final AdNetworkResume network = resumeNetwork;
        }
        if (destroyNetwork != null) {
            final AdNetworkDestroy network = destroyNetwork;
        }
        if (nullNetworkOne != null) {
            final NullAdNetworkOne network = nullNetworkOne;
        }
        if (bannerNetwork != null) {
            final AdNetworkBanner network = bannerNetwork;
        }
        if (leadBoltNetwork != null) {
            final LeadBoltNetwork network = leadBoltNetwork;
        }
        if (sponsorNetwork != null) {
            final AdNetworkSponsor network = sponsorNetwork;
        }
        if (nullNetworkFour != null) {
            final NullAdNetworkFour network = nullNetworkFour;
        }
        if (thirdNetwork != null) {
            final AdNetworkThird network = thirdNetwork;
        }
        if (nullNetworkFive != null) {
            final NullAdNetworkFive network = nullNetworkFive;
        }
        if (fourthNetwork != null) {
            final AdNetworkFourth network = fourthNetwork;
        }
        if (nullNetworkThree != null) {
            final NullAdNetworkThree network = nullNetworkThree;
        }
        if (nullNetworkTwo != null) {
            final NullAdNetworkTwo network = nullNetworkTwo;
        }
        if (fifthNetwork != null) {
            final AdNetworkFifth network = fifthNetwork;
        }
    }

    // Each network is only looked up here; none has work to do.
    static void validateAllNetworks() {
        if (hostNetwork != null) {
            final AdNetworkHost network = hostNetwork;
        }
        if (pauseNetwork != null) {
            final AdNetworkPause network = pauseNetwork;
        }
        if (resumeNetwork != null) {
            final AdNetworkResume network = resumeNetwork;
        }
        if (destroyNetwork != null) {
            final AdNetworkDestroy network = destroyNetwork;
        }
        if (nullNetworkOne != null) {
            final NullAdNetworkOne network = nullNetworkOne;
        }
        if (bannerNetwork != null) {
            final AdNetworkBanner network = bannerNetwork;
        }
        if (leadBoltNetwork != null) {
            final LeadBoltNetwork network = leadBoltNetwork;
        }
        if (sponsorNetwork != null) {
            final AdNetworkSponsor network = sponsorNetwork;
        }
        if (nullNetworkFour != null) {
            final NullAdNetworkFour network = nullNetworkFour;
        }
        if (thirdNetwork != null) {
            final AdNetworkThird network = thirdNetwork;
        }
        if (nullNetworkFive != null) {
            final NullAdNetworkFive network = nullNetworkFive;
        }
        if (fourthNetwork != null) {
            final AdNetworkFourth network = fourthNetwork;
        }
        if (nullNetworkThree != null) {
            final NullAdNetworkThree network = nullNetworkThree;
        }
        if (nullNetworkTwo != null) {
            final NullAdNetworkTwo network = nullNetworkTwo;
        }
        if (fifthNetwork != null) {
            final AdNetworkFifth network = fifthNetwork;
        }
    }

    /**
     * Has no body, so calling it changes nothing.
     */
    static void validateActiveNetworks() {
    }

    /**
     * Forwards the activity's start to each non-null network slot in declaration order. The null
     * checks let empty slots be skipped without error.
     */
    static void notifyStart(final Activity activity) {
        if (hostNetwork != null) {
            hostNetwork.onActivityStart(activity);
        }
        if (pauseNetwork != null) {
            pauseNetwork.onActivityStart(activity);
        }
        if (resumeNetwork != null) {
            resumeNetwork.onActivityStart(activity);
        }
        if (destroyNetwork != null) {
            destroyNetwork.onActivityStart(activity);
        }
        if (nullNetworkOne != null) {
            nullNetworkOne.onActivityStart(activity);
        }
        if (bannerNetwork != null) {
            bannerNetwork.onActivityStart(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityStart(activity);
        }
        if (sponsorNetwork != null) {
            sponsorNetwork.onActivityStart(activity);
        }
        if (nullNetworkFour != null) {
            nullNetworkFour.onActivityStart(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onActivityStart(activity);
        }
        if (nullNetworkFive != null) {
            nullNetworkFive.onActivityStart(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onActivityStart(activity);
        }
        if (nullNetworkThree != null) {
            nullNetworkThree.onActivityStart(activity);
        }
        if (nullNetworkTwo != null) {
            nullNetworkTwo.onActivityStart(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onActivityStart(activity);
        }
    }

    /**
     * Same relay as notifyStart, but for resume: each non-null slot gets onActivityResume with the
     * same activity, in the same order.
     */
    static void notifyResume(final Activity activity) {
        if (hostNetwork != null) {
            hostNetwork.onActivityResume(activity);
        }
        if (pauseNetwork != null) {
            pauseNetwork.onActivityResume(activity);
        }
        if (resumeNetwork != null) {
            resumeNetwork.onActivityResume(activity);
        }
        if (destroyNetwork != null) {
            destroyNetwork.onActivityResume(activity);
        }
        if (nullNetworkOne != null) {
            nullNetworkOne.onActivityResume(activity);
        }
        if (bannerNetwork != null) {
            bannerNetwork.onActivityResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityResume(activity);
        }
        if (sponsorNetwork != null) {
            sponsorNetwork.onActivityResume(activity);
        }
        if (nullNetworkFour != null) {
            nullNetworkFour.onActivityResume(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onActivityResume(activity);
        }
        if (nullNetworkFive != null) {
            nullNetworkFive.onActivityResume(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onActivityResume(activity);
        }
        if (nullNetworkThree != null) {
            nullNetworkThree.onActivityResume(activity);
        }
        if (nullNetworkTwo != null) {
            nullNetworkTwo.onActivityResume(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onActivityResume(activity);
        }
    }

    /**
     * Same relay, but for pause: each non-null slot gets onActivityPause, in the same order as the
     * start and resume relays.
     */
    static void notifyPause(final Activity activity) {
        if (hostNetwork != null) {
            hostNetwork.onActivityPause(activity);
        }
        if (pauseNetwork != null) {
            pauseNetwork.onActivityPause(activity);
        }
        if (resumeNetwork != null) {
            resumeNetwork.onActivityPause(activity);
        }
        if (destroyNetwork != null) {
            destroyNetwork.onActivityPause(activity);
        }
        if (nullNetworkOne != null) {
            nullNetworkOne.onActivityPause(activity);
        }
        if (bannerNetwork != null) {
            bannerNetwork.onActivityPause(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityPause(activity);
        }
        if (sponsorNetwork != null) {
            sponsorNetwork.onActivityPause(activity);
        }
        if (nullNetworkFour != null) {
            nullNetworkFour.onActivityPause(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onActivityPause(activity);
        }
        if (nullNetworkFive != null) {
            nullNetworkFive.onActivityPause(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onActivityPause(activity);
        }
        if (nullNetworkThree != null) {
            nullNetworkThree.onActivityPause(activity);
        }
        if (nullNetworkTwo != null) {
            nullNetworkTwo.onActivityPause(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onActivityPause(activity);
        }
    }

    /**
     * Rewinds fallbackIndex to 0, so the next getNextFallbackNetwork call starts its scan at index
     * 1.
     */
    @Override
    public final void resetFallbackIndex() {
        final String message = "resetting mCurrentFallbackIndex from " + fallbackIndex + " to " + 0;
        fallbackIndex = 0;
    }

    /**
     * Advances fallbackIndex and scans forward from it for a network to use as a fallback inside
     * view. A chosen network is flagged as a fallback and given this manager as its listener. It
     * is then asked to show its ad in the child view that matches its view id.
     */
    @Override
    public final void getNextFallbackNetwork(final Activity activity, final View view) {
        // A null view returns before fallbackIndex moves, so that call does not use up a fallback
        // position.
        if (view == null) {
            return;
        }
        final String message = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + fallbackIndex;
        final String message2 = "getNextFallbackNetwork starting from: " + (fallbackIndex + 1);
        // The stored index moves only one step per call, even though the local i may run further
        // during the scan. After a reset, the first call stores 1 and scans from 1; the next call
        // stores 2 and scans from 2.
        int i = fallbackIndex + 1;
        fallbackIndex = i;
        AdNetwork adNetwork;
        while (true) {
            // Passing maxFallbackIndex ends the scan with no network, and nothing below then runs.
            if (i > maxFallbackIndex) {
                adNetwork = null;
                break;
            }
            // LeadBolt is the only fallback and sits at index -1 when enabled.
            if (!debugMode || i != -1) {
                // Any index other than -1 is skipped, and so is every index when debugMode is
                // false. With debugMode fixed false, each scan steps i past maxFallbackIndex and
                // ends with no network.
                i++;
                continue;
            }
            // The LeadBolt network is created on its first selection, and later calls reuse the
            // same instance.
            if (leadBoltNetwork == null) {
                leadBoltNetwork = new LeadBoltNetwork();
            }
            adNetwork = leadBoltNetwork;
            final String message3 = "chose LeadBolt, index: " + i;
            break;
        }
        // The fallback listener and flag are set before the ad is shown, so both are in place by
        // the time showAdInView runs.
        if (adNetwork != null) {
            adNetwork.fallbackListener = this;
            adNetwork.isFallback = true;
        }
        if (adNetwork != null) {
            // The ad goes into the view that ViewFinder.find returns for the network's getViewId
            // under view. If none comes back, nothing is shown, and fallbackIndex still stays
            // advanced.
            final View adView = ViewFinder.find(view, adNetwork.getViewId());
            if (adView != null) {
                adNetwork.showAdInView(activity, adView);
            }
        }
    }
}
