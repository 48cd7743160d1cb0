/*
 * An IOException subtype that adds nothing and carries no message of its own.
 */
package com.elvoro.stealthmobile.md5;

import java.io.IOException;

public class CEStreamExhausted extends IOException
{
}
