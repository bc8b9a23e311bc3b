/*
 * Holds a Meta and its posts in final fields set once by the constructor; the list is stored as
 * passed in, so its contents can still change.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * The subject detail information
 */
public class SubjectDetail implements Serializable {

  /**
   * A fixed serialVersionUID keeps earlier serialized instances readable after compatible changes
   * to this class.
   */
  private static final long serialVersionUID = -977744005466261142L;

  private final Meta meta;
  private final List<Post> posts;

  public SubjectDetail(Meta meta, List<Post> posts) {
    super();
    this.meta = meta;
    this.posts = posts;
  }

  public Meta getMeta() {
    return meta;
  }

  public List<Post> getPosts() {
    return posts;
  }
}
