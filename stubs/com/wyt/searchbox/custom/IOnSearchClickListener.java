/** Stand-in for SearchBox (com.wyt.searchbox), which no registry serves: told the keyword a search box confirms. */
package com.wyt.searchbox.custom;

public interface IOnSearchClickListener {
    void OnSearchClick(String keyword);
}
