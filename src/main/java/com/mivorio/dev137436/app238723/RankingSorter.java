/*
 * Re-scores a list of AppRankEntry items from an activity history whenever the lists change, then
 * sorts that list in place using AppRankEntry's own ordering. Scores reset to 0 and entries are
 * indexed by package name. History is walked from its end backward, so later history entries weigh
 * more.
 */
package com.mivorio.dev137436.app238723;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RankingSorter implements ListChangeListener {
    // --- Fields ---
    final ChooserDataModel host;
    private final Map scores;

    // --- Constructors (private) ---
    private RankingSorter(ChooserDataModel h) {
        host = h;
        scores = new HashMap(); // is empty
    }

    // --- Constructors (package-private) ---
    RankingSorter(ChooserDataModel ctorArg1, byte ctorArg2) {
        this(ctorArg1);
    }

    // --- Public instance methods ---
    @Override
    public final void onListsChanged(List aList, List hList) {
        float weight = 1.0F;
        Map sc = scores;
        sc.clear();
        int count = aList.size();
        for (int i = 0; i < count; i++) {
            AppRankEntry entry = (AppRankEntry) aList.get(i);
            entry.score = 0;
            // Entries sharing a package keep only the last one in the map, so the earlier ones
            // stay at 0.
            sc.put(entry.resolveInfo.activityInfo.packageName, entry);
        }
        for (int i = hList.size() - 1; i >= 0; i--) {
            ActivityHistoryEntry hItem = (ActivityHistoryEntry) hList.get(i);
            AppRankEntry aItem = (AppRankEntry) sc.get(hItem.component.getPackageName());
            if (aItem != null) {
                float score = aItem.score;
                aItem.score = score + (weight * hItem.weight);
                // The factor starts at 1.0 and decays only on a hit. For example, hits of weight 2
                // then 1 add 2.0 and 0.95.
                weight *= 0.95F;
            }
        }
        Collections.sort(aList);
    }
}
