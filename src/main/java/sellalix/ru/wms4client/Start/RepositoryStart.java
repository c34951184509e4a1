/*
 * Empty repository for the start screen contract; holds no state.
 */
package sellalix.ru.wms4client.Start;

public class RepositoryStart implements ContractStart.Repository{

    public RepositoryStart() {
    }


}
