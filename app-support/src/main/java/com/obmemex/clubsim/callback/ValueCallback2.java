package com.obmemex.clubsim.callback;

/** Gives a result of type R for an argument of type A. */
public interface ValueCallback2<R, A> {
    R apply(A argument);
}
