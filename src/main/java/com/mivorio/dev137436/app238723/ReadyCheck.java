/*
 * Lets a caller ask an implementing object, through one boolean method, whether it is ready.
 */
package com.mivorio.dev137436.app238723;

public interface ReadyCheck
{
    boolean isReady();
}
