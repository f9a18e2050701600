package com.taldetor.bigsubsidy.ui.act.chat;

import static org.junit.Assert.assertEquals;

import com.taldetor.bigsubsidy.AppTestBase;
import com.taldetor.bigsubsidy.R;

import org.junit.Test;

/** No screen of the app opens the chat screen; started on its own it shows only its title. */
public class ChatIndexActivityTest extends AppTestBase {

	@Test
	public void showsTitle() {
		ChatIndexActivity chat = start(ChatIndexActivity.class, null);
		assertEquals("聊天", text(chat, R.id.title));
	}
}
