package com.ch.base.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.ch.base.utils.UrlUtils.LinkInfo;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlUtilsTest {

  @Test
  public void extractLinksFindsUrlsButNotTheDomainOfAnEmailAddress() {
    ArrayList<LinkInfo> links = new ArrayList<>();
    UrlUtils.extractLinks(links, "see www.example.com/a or mail me@example.org");
    assertEquals(1, links.size());
    assertEquals("www.example.com/a", links.get(0).url);
    assertEquals("http://www.example.com/a", links.get(0).absoluteUrl);
    assertEquals(4, links.get(0).start);
  }
}
