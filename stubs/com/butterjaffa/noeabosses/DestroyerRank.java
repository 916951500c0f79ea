// Stand-in for Noea Bosses: DestroyerRank, the steps of the Destroyer path.
package com.butterjaffa.noeabosses;

public enum DestroyerRank {
    NONE, CANDIDATE, APPRENTICE, DESTROYER
}
