/*
 * An IOException subtype whose only addition is a constructor passing the message text to its
 * parent.
 */
package com.elvoro.stealthmobile.md5;

import java.io.IOException;

public class CEFormatException extends IOException
{
    public CEFormatException(String what)
    {
        super(what);
    }
}
