// Stand-in for Noea Bosses: DestroyerAction, what a player asks for on the Destroyer path screen.
package com.butterjaffa.noeabosses;

public enum DestroyerAction {
    OPEN, BEGIN_CANDIDACY, TRAIN_WITH_WHIS, ATTEMPT_NEXT_TRIAL, ACCEPT_APPRENTICESHIP, SEEK_APPOINTMENT, RESIGN
}
