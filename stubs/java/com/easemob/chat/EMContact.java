// Stand-in for the Easemob chat SDK's contact base class.
package com.easemob.chat;

public class EMContact {
}
