// Stands in for the Easemob chat SDK (com.easemob.chat.MessageBody): base of message bodies.
package com.easemob.chat;

public abstract class MessageBody {
}
